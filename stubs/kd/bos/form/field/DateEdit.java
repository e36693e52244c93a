/* Stand-in for the platform's DateEdit field editor: the selectable date range is kept as control metadata. */
package kd.bos.form.field;

import java.util.Date;
import java.util.Map;

public class DateEdit extends FieldEdit {

    public void setMinDate(Date date) {
        view.updateControlMetadata(key, Map.of("minDate", date));
    }

    public void setMaxDate(Date date) {
        view.updateControlMetadata(key, Map.of("maxDate", date));
    }
}
