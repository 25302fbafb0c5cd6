// Stand-in for the Layer chat SDK: one inserted, updated or deleted conversation or message.
package com.layer.sdk.changes;

import com.layer.sdk.messaging.LayerObject;

public class LayerChange {

    public enum Type { INSERT, UPDATE, DELETE }

    private final Type changeType;
    private final LayerObject.Type objectType;
    private final Object object;

    public LayerChange(Type changeType, LayerObject.Type objectType, Object object) {
        this.changeType = changeType;
        this.objectType = objectType;
        this.object = object;
    }

    public Type getChangeType() {
        return changeType;
    }

    public LayerObject.Type getObjectType() {
        return objectType;
    }

    /**
     * A Conversation or a Message, as getObjectType says.
     */
    public Object getObject() {
        return object;
    }
}
