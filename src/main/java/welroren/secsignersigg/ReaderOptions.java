package welroren.secsignersigg;

/**
 * Options a page or service hands to the readers it creates (the second constructor argument of
 * every ResponseReader). The readers need none yet: every reader works with the defaults.
 */
public class ReaderOptions {
}
