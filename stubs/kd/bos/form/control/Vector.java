/* Stand-in for the platform's vector icon control: its tip is kept on the view. */
package kd.bos.form.control;

import kd.bos.entity.Tips;

public class Vector extends Control {

    public void addTips(Tips tips) {
        view.updateControlMetadata(key, java.util.Collections.singletonMap("tips", tips));
    }
}
