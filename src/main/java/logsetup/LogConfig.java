package logsetup;

import logging.Logger;

/**
 * The logger instance the SDK hands to its parts (getLogger()); it writes through Logger.
 */
public class LogConfig extends Logger {
}
