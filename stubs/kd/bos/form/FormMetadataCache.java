/* Stand-in for the platform's form metadata cache: a form's configuration from its metadata file. */
package kd.bos.form;

import kd.bos.standin.FormMeta;

public final class FormMetadataCache {

    private FormMetadataCache() {
    }

    public static FormConfig getFormConfig(String formId) {
        return new FormConfig(FormMeta.of(formId).getString("caption"));
    }
}
