/*
 * Abstraction that supplies an application Context to code without one.
 */
package com.prinevia.toy.aCall.domain.repository;

import android.content.Context;

public interface MyApplication {

    Context getMyContext();
}
