/*
 * Plain holder for a tree node: a parent identified by id, name and number, plus the node's own id
 * and name. The three-argument constructor fills only the parent fields. The four-argument one
 * fills the parent id and name plus the node's id and name, leaving parentNumber null. Every field
 * can also be set afterward.
 */
package kd.tdc.tdcs.common.bo;

/**
 * 树节点业务对象：一个节点及其上级节点的标识、名称和编码
 */
public class NodeBo {
    private String parentId;

    private String parentName;

    private String parentNumber;

    private String id;

    private String name;

    public NodeBo() {
    }

    /**
     * 仅有上级信息的节点，例如专委会架构本身
     */
    public NodeBo(String parentId, String parentName, String parentNumber) {
        this.parentId = parentId;
        this.parentName = parentName;
        this.parentNumber = parentNumber;
    }

    /**
     * A node under a parent; parentNumber is left null.
     */
    public NodeBo(String parentId, String parentName, String id, String name) {
        this.parentId = parentId;
        this.parentName = parentName;
        this.id = id;
        this.name = name;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getParentNumber() {
        return parentNumber;
    }

    public void setParentNumber(String parentNumber) {
        this.parentNumber = parentNumber;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
