// Stand-in for the Layer chat SDK: the kinds of object a change event reports.
package com.layer.sdk.messaging;

public interface LayerObject {

    enum Type { CONVERSATION, MESSAGE }
}
