/*
 * Contract for an error carrying its exception and a display message.
 */
package com.prinevia.toy.aCall.domain.entity;

public interface ErrorBundle {

    Exception getException();

    String getErrorMessage();
}
