// Stand-in for the platform's per-locale value rows of a multi-language field.
package kd.bos.dataentity.entity;

public class LocaleDynamicObjectCollection extends DynamicObjectCollection {

    public LocaleDynamicObjectCollection() {
        super();
    }
}
