/*
 * Supplies the Logger that callers write log output to.
 */
package com.nordaren.core.sys;

import logging.Logger;

public interface LoggerProvider {

    Logger getLogger();
}
