package com.cybelix.game.android.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

/**
 * 标记是给JNI调用的变量.，这些变量不要混淆
 */
@Target({ElementType.FIELD,ElementType.METHOD,ElementType.TYPE})
public @interface CalledByJNI {

}
