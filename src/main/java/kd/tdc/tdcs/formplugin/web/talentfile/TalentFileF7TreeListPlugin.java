/*
 * Tree-backed list driven by the admin-org tree template. The constructor hands the template an
 * OrgTreeModel over the admin structure and main entities. setFilter adds a datastatus "1"
 * condition on top of the parent's filters. Clicking a tree node limits rows to those whose
 * affiliated admin org is among the org ids the template gathers.
 */
package kd.tdc.tdcs.formplugin.web.talentfile;

import java.util.List;

import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.BuildTreeListFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.constants.org.OrgTreeDynEnum;
import kd.hr.hbp.common.util.org.model.OrgTreeModel;
import kd.hr.hbp.formplugin.web.org.template.AdminOrgTreeListTemplate;

/**
 * @discription:人员档案选择单据插件
 */
public final class TalentFileF7TreeListPlugin extends AdminOrgTreeListTemplate {
    private static final Log LOGGER = LogFactory.getLog(TalentFileF7TreeListPlugin.class);

    @Override
    public void setFilter(SetFilterEvent setFilterEvent) {
        super.setFilter(setFilterEvent);
        // Added after the parent's filters, so it narrows them further rather than replacing them.
        QFilter filter = this.getCustomFilter();
        setFilterEvent.getQFilters().add(filter);
    }

    private QFilter getCustomFilter() {
        return new QFilter("datastatus", "=", "1");
    }

    public TalentFileF7TreeListPlugin() {
        // The boolean flags are passed to OrgTreeModel exactly as given.
        super(new OrgTreeModel(OrgTreeDynEnum.ADMIN_STRUCT.getDynEntity(),
                OrgTreeDynEnum.ADMIN_MAIN_ENTITY.getDynEntity(), true, Boolean.TRUE, false));
    }

    @Override
    protected QFilter buildNodeClickFilter(BuildTreeListFilterEvent filterEvent) {

        List<Long> allOrgBoIdList = super.getAllOrgBoIdListFast();
        // With no id list, the click produces a null filter and the event is logged at info level.
        if (allOrgBoIdList == null) {
            LOGGER.info("buildNodeClickFilter,allOrgBoIdList is null.");
            return null;
        }
        // Caps the "in" list at 10000 ids. For example, 12000 ids keep the first 10000, while 500
        // ids stay 500. subList returns a view over the list, not a copy.
        allOrgBoIdList = allOrgBoIdList.subList(0, Math.min(allOrgBoIdList.size(), 10000));
        return new QFilter("affiliateadminorg.id", "in", allOrgBoIdList);

    }

    @Override
    protected boolean isShowDisable() {
        // Always answers false to the template's show-disabled check.
        return false;
    }
}
