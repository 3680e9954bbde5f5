// Stand-in for the platform's text field design metadata.
package kd.bos.metadata.entity.commonfield;

public class TextField extends Field {

    @Override
    public String getType() {
        return "text";
    }
}
