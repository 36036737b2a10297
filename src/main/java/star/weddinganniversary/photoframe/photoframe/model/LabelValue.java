/*
 * Mutable pair of a label string and a value string, both public and settable; neither the
 * constructor nor the setters check for null or empty values.
 */
package star.weddinganniversary.photoframe.photoframe.model;

public class LabelValue {

    public String label;

    public String value;

    public LabelValue(String label, String value) {
        this.label = label;
        this.value = value;


    }


    public String getValue() {
        return value;
    }

    public String getLabel() {
        return label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
