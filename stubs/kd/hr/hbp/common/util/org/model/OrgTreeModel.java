/* Stand-in for the HR layer's org-tree model: the org entity and whether disabled orgs are shown. Orgs are
   records of the main entity with name, number, parentorg (reference) and enable ("1"/"0"). */
package kd.hr.hbp.common.util.org.model;

public class OrgTreeModel {

    private final String structEntity;

    private final String mainEntity;

    public OrgTreeModel(String structEntity, String mainEntity, boolean hasPerm, Boolean showRoot, boolean lazy) {
        this.structEntity = structEntity;
        this.mainEntity = mainEntity;
    }

    public String getStructEntity() {
        return structEntity;
    }

    public String getMainEntity() {
        return mainEntity;
    }
}
