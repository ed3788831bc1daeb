package welroren.secsignersigg;

/**
 * The context a broker handler runs in; handlers pass it to the readers and services they create
 * (as their options).
 */
public class ServerContext extends ReaderOptions {
}
