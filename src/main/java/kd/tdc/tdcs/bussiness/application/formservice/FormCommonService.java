package kd.tdc.tdcs.bussiness.application.formservice;

import kd.bos.dataentity.entity.DataEntityState;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.IDataModel;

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
        DataEntityState dataEntityState = model.getDataEntity().getDataEntityState();
        for (String propertyKey : propertyKeys) {
            DynamicProperty property = model.getDataEntityType().getProperty(propertyKey);
            if (property == null) {
                continue;
            }
            dataEntityState.setBizChanged(property.getOrdinal(), false);
        }
    }
}
