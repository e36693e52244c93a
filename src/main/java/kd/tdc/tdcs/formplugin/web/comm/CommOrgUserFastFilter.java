/*
 * Adds a userstatus = 1 condition to the base-data filter only for fuzzy searches, on top of the
 * base controller's own filter; requests from other sources keep the filter unchanged.
 */
package kd.tdc.tdcs.formplugin.web.comm;

import kd.bos.base.AbstractBasedataController;
import kd.bos.form.field.events.BaseDataCustomControllerEvent;
import kd.bos.form.field.events.BasedataControllerSourceEnum;
import kd.bos.orm.query.QFilter;

/**
 * <p> F7模糊查询时过滤掉禁用用户
 */
public final class CommOrgUserFastFilter extends AbstractBasedataController {
    @Override
    public void buildBaseDataCoreFilter(BaseDataCustomControllerEvent event) {
        super.buildBaseDataCoreFilter(event);
        BasedataControllerSourceEnum sourceEnum = event.getSourceEnum();
        if (BasedataControllerSourceEnum.FUZZY.equals(sourceEnum)) {
            // 隐藏禁用用户
            event.addQFilter(new QFilter("userstatus", "=", "1"));
        }
    }
}
