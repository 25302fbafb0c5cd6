// Stand-in for the Layer chat SDK: the error its calls and callbacks report (unchecked).
package com.layer.sdk.exceptions;

public class LayerException extends RuntimeException {

    public LayerException(String message, Throwable cause) {
        super(message, cause);
    }
}
