/*
 * Three stateless form helpers. One clears the business-changed flag on chosen properties, one
 * shows failure messages in the platform's operation-result dialog, and one makes exactly one list
 * column a hyperlink.
 */
package kd.tdc.tdcs.bussiness.application.formservice;

import java.util.List;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.operate.result.OperateErrorInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.list.ListColumn;

/**
 * 表单通用服务
 */
public class FormCommonService {

    /**
     * 将指定属性标记为未修改，关闭页面时不因这些属性提示保存
     *
     * @param model        数据模型
     * @param propertyKeys 属性标识
     */
    public void setPropertyNotDataChanged(IDataModel model, String[] propertyKeys) {
        // The state object is fetched once and updated for each key.
        DataEntityState dataEntityState = model.getDataEntity().getDataEntityState();
        for (String propertyKey : propertyKeys) {
            DynamicProperty property = model.getDataEntityType().getProperty(propertyKey);
            // Keys that are not on the entity type are skipped without error.
            if (property == null) {
                continue;
            }
            // The property's ordinal is its index into the entity state's flags.
            dataEntityState.setBizChanged(property.getOrdinal(), false);
        }
    }

    /**
     * 以平台标准的操作结果界面展示失败信息
     *
     * @param title        标题
     * @param failMessages 每条失败信息一行
     * @param view         页面
     */
    public void showBosDefaultOperationResult(String title, List<String> failMessages, IFormView view) {
        OperationResult result = new OperationResult();
        // Marked as failed so the dialog presents the messages as errors; an empty list shows only
        // the title.
        result.setSuccess(false);
        result.setMessage(title);
        for (String message : failMessages) {
            // Each message becomes one error entry with a null second argument.
            result.getAllErrorOrValidateInfo().add(new OperateErrorInfo(message, null));
        }
        view.showOperationResult(result);
    }

    /**
     * 通用的处理动态列的逻辑：指定字段的列作为打开记录的链接列，其余列不再是链接
     *
     * @param args     建列事件
     * @param fieldKey 链接列的字段（如员工工号）
     */
    public void beforeCreateListColumns(BeforeCreateListColumnsArgs args, String fieldKey) {
        // The column list is iterated as Object, and entries that are not ListColumn are left
        // untouched.
        for (Object column : args.getListColumns()) {
            if (column instanceof ListColumn) {
                ListColumn listColumn = (ListColumn) column;
                // The matching column gets true and every other ListColumn gets false, so links on
                // other columns are cleared. A null fieldKey throws here.
                listColumn.setHyperlink(fieldKey.equals(listColumn.getListFieldKey()));
            }
        }
    }
}
