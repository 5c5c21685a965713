package com.talrilia.imkit.model;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a conversation list provider: the conversation type (its name) it shows, and where the
 * portrait goes (1 left, 2 right, 3 none).
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Inherited
public @interface ConversationProviderTag {
    String conversationType();

    int portraitPosition() default 1;
}
