/*
 * Seeds three tdcs_mysuggest records as request user 7, opens the tdcs_mysuggest and
 * tdcs_usersuggest lists through Driver.open and prints their rows and row count. It then clicks
 * the number link on the second row of the full list and prints the form id, status and show type
 * of the first form that list has shown.
 */
package kd.tdc.tdcs.example;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.standin.Driver;

/** 示例：存入几条记录，经替身驱动打开列表和单据，做一次操作，打印用户看到的内容。 */
public final class Example {

    private Example() {
    }

    public static void main(String[] args) {
        // The current user is set before any save; S-001 and S-003 name this same id 7 as creator,
        // while S-002 names 8.
        RequestContext.get().setCurrUserId(7L);
        save("S-001", "更多的导师计划", 7L);
        save("S-002", "别人的建议", 8L);
        save("S-003", "开放人才库查询", 7L);

        ListShowParameter mine = new ListShowParameter();
        mine.setBillFormId("tdcs_mysuggest");
        ListView myList = (ListView) Driver.open(mine);
        System.out.println("我的建议:");
        myList.getRows().forEach(r -> System.out.println("  " + r.getString("number") + " " + r.getString("name")));

        ListShowParameter all = new ListShowParameter();
        all.setBillFormId("tdcs_usersuggest");
        ListView allList = (ListView) Driver.open(all);
        System.out.println("全部建议: " + allList.getRows().size() + " 条");
        // Row index 1 is the second row, which matches the printed label.
        Driver.hyperLink(allList, "number", 1);
        System.out.println("点击第 2 行编号后打开: " + allList.getShownForms().get(0).getFormId() + ", 状态 "
            + allList.getShownForms().get(0).getStatus() + ", 方式 "
            + allList.getShownForms().get(0).getOpenStyle().getShowType());
    }

    private static void save(String number, String name, long creator) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject("tdcs_mysuggest");
        obj.set("number", number);
        obj.set("name", name);
        // The creator is a new bos_user object that carries only an id; it is set first so that
        // getDynamicObject returns it on the next line.
        obj.set("creator", BusinessDataServiceHelper.newDynamicObject("bos_user"));
        obj.getDynamicObject("creator").set("id", creator);
        SaveServiceHelper.save(new DynamicObject[] {obj});
    }
}
