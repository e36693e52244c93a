/*
 * Covers three succession behaviours through Driver: the tdcs_sucptype list's disable operation,
 * the tdcs_sucpechelon F7 list with its readiness tree and target filter, and the number and name
 * placed on a picked echelon row. Each test starts from an empty DataStore, saves its own records
 * and then opens a list. echelonF7 passes the posjob custom parameter that decides which targets'
 * echelons appear. numbers reads the visible rows' number column in list order, and echelon saves
 * an echelon linked to a target and a readiness level.
 */
package kd.tdc.tdcs.formplugin.web.sucp;

import static kd.tdc.tdcs.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.ShowFormHelper;
import kd.bos.list.F7SelectedList;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.DataStore;
import kd.bos.standin.Driver;

/** 继任：类型列表禁用校验，梯队 F7 的就绪程度树、目标过滤与选中行的编码名称。 */
class SucpPluginsTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    /**
     * Opens the F7 in single-select mode; posjob may be a position or job key, or null for no
     * target filter.
     */
    private static ListView echelonF7(Object posjob) {
        ListShowParameter param = ShowFormHelper.createShowListForm("tdcs_sucpechelon", false);
        param.setCustomParam("posjob", posjob);
        return (ListView) Driver.open(param);
    }

    private static List<String> numbers(ListView view) {
        return view.getRows().stream().map(r -> r.getString("number")).collect(Collectors.toList());
    }

    /**
     * isprocess "1" marks echelons the F7 lists; the tests show that echelons saved with "0" are
     * left out.
     */
    private static DynamicObject echelon(String number, DynamicObject target, DynamicObject ready, String isprocess) {
        return save("tdcs_sucpechelon", "number", number, "sucptarget", target.getPkValue(), "ready",
            ready.getPkValue(), "isprocess", isprocess);
    }

    /**
     * A and B are the only enabled types, so disabling both at once would leave none enabled and
     * the whole batch is refused; the disabled C does not count.
     */
    @Test
    void disablingTheLastEnabledTypesIsRefusedOtherwiseTheTypesAreDisabled() {
        DynamicObject a = save("tdcs_sucptype", "number", "A", "enable", "1");
        DynamicObject b = save("tdcs_sucptype", "number", "B", "enable", "1");
        save("tdcs_sucptype", "number", "C", "enable", "0");
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId("tdcs_sucptype");
        ListView view = (ListView) Driver.open(param);

        view.selectRows(a.getPkValue(), b.getPkValue());
        OperationResult refused = Driver.operate(view, "disable");
        assertFalse(refused.isSuccess());
        assertEquals(List.of("至少保留一条可用数据。"), view.getNotifications());
        // The refused batch changes nothing, checked here on B.
        assertEquals("1", DataStore.load("tdcs_sucptype", b.getPkValue()).getString("enable"));

        // Disabling B alone still leaves A enabled, so the operation passes and only B is switched
        // off.
        view.selectRows(b.getPkValue());
        assertTrue(Driver.operate(view, "disable").isSuccess());
        assertEquals("0", DataStore.load("tdcs_sucptype", b.getPkValue()).getString("enable"));
        assertEquals("1", DataStore.load("tdcs_sucptype", a.getPkValue()).getString("enable"));
    }

    @Test
    void echelonF7ListsTheTargetsEchelonsByTheClickedReadiness() {
        DynamicObject pos = save("hbpm_positionhr", "number", "P1");
        DynamicObject target = save("tdcs_sucptarget", "number", "T1", "mulpos", List.of(pos.getPkValue()));
        DynamicObject other = save("tdcs_sucptarget", "number", "T2");
        // Tree children are ordered by index, so 随时 (index 1) comes before 1-2年 (index 2) although
        // it is saved later.
        DynamicObject soon = save("tdcs_sucpready", "name", "1-2年", "enable", "1", "status", "C", "index", 2);
        DynamicObject now = save("tdcs_sucpready", "name", "随时", "enable", "1", "status", "C", "index", 1);
        // Only enabled levels with status C reach the tree: 停用 is disabled and 暂存 has status A, so
        // both are left out despite the lowest index.
        save("tdcs_sucpready", "name", "停用", "enable", "0", "status", "C", "index", 0);
        save("tdcs_sucpready", "name", "暂存", "enable", "1", "status", "A", "index", 0);
        echelon("E1", target, soon, "1");
        echelon("E2", target, now, "1");
        // For position P1 the list shows E1 and E2 only: E3 is not in process and E4 belongs to
        // T2, which lists no positions.
        echelon("E3", target, now, "0");
        echelon("E4", other, now, "1");

        ListView view = echelonF7(pos.getPkValue());
        TreeNode root = view.getTreeModel().getRoot();
        // The root is a fixed 全部就绪程度 node rather than a saved readiness record.
        assertEquals("全部就绪程度", root.getText());
        assertEquals(List.of("随时", "1-2年"),
            root.getChildren().stream().map(TreeNode::getText).collect(Collectors.toList()));
        assertEquals(List.of("E1", "E2"), numbers(view));

        // Node ids are the readiness keys as strings; clicking 随时 narrows the list to E2, since E3
        // is not in process.
        Driver.treeNodeClick(view, "treeview", String.valueOf(now.getPkValue()));
        assertEquals(List.of("E2"), numbers(view));
        // Clicking node "0" removes the readiness filter and brings back both echelons.
        Driver.treeNodeClick(view, "treeview", "0");
        assertEquals(List.of("E1", "E2"), numbers(view));
    }

    /**
     * With posjob J1, targets are first matched through mulpos and only then through muljob, so
     * T3's position match hides T1's job match.
     */
    @Test
    void targetsComeFromPositionsFirstThenJobsAndNoPosjobMeansAllTargets() {
        // The same key is later stored as a position id on T3, which is what lets the position
        // match win in the last assertion.
        DynamicObject id = save("hbjm_jobhr", "number", "J1");
        DynamicObject byJob = save("tdcs_sucptarget", "number", "T1", "muljob", List.of(id.getPkValue()));
        DynamicObject other = save("tdcs_sucptarget", "number", "T2");
        DynamicObject ready = save("tdcs_sucpready", "name", "随时", "enable", "1", "status", "C");
        echelon("E1", byJob, ready, "1");
        echelon("E2", other, ready, "1");

        assertEquals(List.of("E1"), numbers(echelonF7(id.getPkValue())));
        // A null posjob applies no target filter, so every in-process echelon is listed.
        assertEquals(List.of("E1", "E2"), numbers(echelonF7(null)));

        // Once any target names the key under mulpos, the job-based target T1 is no longer
        // consulted.
        echelon("E3", save("tdcs_sucptarget", "number", "T3", "mulpos", List.of(id.getPkValue())), ready, "1");
        assertEquals(List.of("E3"), numbers(echelonF7(id.getPkValue())));
    }

    @Test
    void pickingAnEchelonShowsTheEmployeesNumberAndName() {
        DynamicObject emp = save("hrpi_employee", "empnumber", "EMP007", "name", "李雷");
        DynamicObject target = save("tdcs_sucptarget", "number", "T1");
        DynamicObject ready = save("tdcs_sucpready", "name", "随时", "enable", "1", "status", "C");
        save("tdcs_sucpechelon", "number", "E1", "name", "梯队一", "employee", emp.getPkValue(),
            "sucptarget", target.getPkValue(), "ready", ready.getPkValue(), "isprocess", "1");

        ListView view = echelonF7(null);
        // Clicking row 0 adds the echelon to the selection panel, and the selected row carries the
        // employee's empnumber and name instead of the echelon's own E1 and 梯队一.
        Driver.rowClick(view, 0);
        List<Object> picked = view.<F7SelectedList>getControl("f7selectedlistap").getItems();
        assertEquals(1, picked.size());
        assertEquals("EMP007", ((ListSelectedRow) picked.get(0)).getNumber());
        assertEquals("李雷", ((ListSelectedRow) picked.get(0)).getName());
    }
}
