/*
 * A callback contract with a success call that carries the result, a failure call with no details,
 * and a completion call.
 */
package com.lanmeren.backend;

public interface Listener<T> {

  void onSuccess(T result);

  void onComplete();

  void onFail();
}
