package com.lorroren.smarllock.Bean;

/**
 * The server's reply to sent logs, and the empty body of Authenticate; no field is read.
 */
public class SendLogResponse {
}
