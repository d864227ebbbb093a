/*
 * SwingWorker base whose start runs the worker on the executor obtained from ExecutorHolder.
 */
package sum.crypto.util;

import javax.swing.SwingWorker;

public abstract class JPSwingWorker<T,V> extends SwingWorker<T,V> {
    public final void start() {        
        ExecutorHolder.getExecutor().execute(this);
    }
}
