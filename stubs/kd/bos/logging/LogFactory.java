/* Stand-in for the platform's log factory: writes to java.util.logging. */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class LogFactory {

    private LogFactory() {
    }

    public static Log getLog(Class<?> clazz) {
        Logger logger = Logger.getLogger(clazz.getName());
        return new Log() {
            public void info(String msg) {
                // Unlike the platform logger, info logs at FINE and debug at FINEST, hidden by
                // java.util.logging defaults; format args are ignored.
                logger.fine(msg);
            }

            public void info(String msg, Object... args) {
                logger.fine(msg);
            }

            public void warn(String msg) {
                logger.warning(msg);
            }

            public void warn(String msg, Object... args) {
                logger.warning(msg);
            }

            public void error(String msg) {
                logger.warning(msg);
            }

            public void error(String msg, Throwable t) {
                logger.log(Level.WARNING, msg, t);
            }

            public void error(Throwable t) {
                logger.log(Level.WARNING, String.valueOf(t), t);
            }

            public void error(String msg, Object... args) {
                logger.warning(msg);
            }

            public void debug(String msg) {
                logger.finest(msg);
            }

            public void debug(String msg, Object... args) {
                logger.finest(msg);
            }
        };
    }
}
