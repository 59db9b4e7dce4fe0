/*
 * Kinds of failure that data listeners receive in onDataRetrievalError.
 */
package com.bellalor.volume.enums;

public enum APICommunicatorStatus
{
    IO_ERROR, UNKNOWN_ERROR, JSON_PARSE_ERROR, UNSUPPORTED_ENCODING_ERROR, CLIENT_PROTOCOL_ERROR
}
