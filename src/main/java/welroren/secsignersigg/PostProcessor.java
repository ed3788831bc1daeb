/*
 * Collects Runnables per thread and later runs them off the calling thread. addCallback appends to
 * a thread-local list. runCallbacks wraps each callback so that a thrown exception is logged
 * instead of stopping the others. It then submits the callbacks in order to a new single-thread
 * executor and empties the list so a later call does not rerun them.
 */
package welroren.secsignersigg;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jetbrains.annotations.NotNull;

@ServiceComponent(server = ServerType.IDSERVER, scope = ScopeType.STATELESS)
public class PostProcessor {
  
  private static ThreadLocal<LinkedList<Runnable>> callbacks = ThreadLocal.withInitial(LinkedList::new);
  
  public final void runCallbacks() {
    final LinkedList<Runnable> list = callbacks.get();
    if (CollectionUtils.isNullOrEmpty(list)) {
      return;
    }
    
    final List<Runnable> runnableList = new ArrayList<>();
    
    for (var callback : list) {
      runnableList.add(new Runnable() {
        @Override
        public void run() {
          try {
            callback.run();
          } catch (Exception e) {
            Logger.error(e, "Post processing callback failed: " + e.getMessage());
          }
        }
      });
    }
    
    final ExecutorService es = Executors.newSingleThreadExecutor();
    runnableList.stream().forEach(es::submit);
    // shutdown lets the queued callbacks finish but does not wait; runCallbacks returns while they
    // may still be running.
    es.shutdown();
    
    runnableList.clear();
    list.clear();
  }

  public final void addCallback(@NotNull Runnable callback) {
    callbacks.get().add(Objects.requireNonNull(callback, "Cannot add post processing callback. Callback is null."));
  }
}
