/*
 * Subclasses must return their rows from getAll as an untyped list.
 */
package com.zenvatra.daycarechannelbase.data;

import java.util.List;

/**
 * Base of ChildEntity and ContactEntity. It holds no column, since ORMLite includes superclass fields.
 */
public abstract class DaycareChannelEntity {

    public abstract List<?> getAll();
}
