package com.example.demo;

/**
 * Thrown when a file cannot be read.
 */
public class DemoException extends Exception {

    public DemoException(String message) {
        super(message);
    }
}
