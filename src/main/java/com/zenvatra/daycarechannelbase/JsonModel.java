/*
 * An abstract base for models whose content is held in a JsonWrapper, with the subclass type as
 * its self-referencing parameter.
 */
package com.zenvatra.daycarechannelbase;

public abstract class JsonModel<T extends JsonModel> {
    JsonWrapper data;
}
