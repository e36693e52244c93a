/*
 * Drives the tdcs_talentpool and tdcs_talentpooltype forms through Driver to check field toggles,
 * F7 filters, the unsaved-changes prompt and the rule against changing a type's uses while pools
 * use it. open builds a BaseShowParameter that is ADDNEW without a primary key and EDIT with one,
 * always passing a group custom parameter. pickable opens the F7 list a field would show and
 * returns its row keys. Each test empties DataStore and then saves the records it relies on.
 */
package kd.tdc.tdcs.formplugin.web.talentpool.pool;

import static kd.tdc.tdcs.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.bos.standin.DataStore;
import kd.bos.standin.Driver;

/** 人才库与储备池类型表单。 */
class TalentPoolEditTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    /**
     * With a null pk the form opens blank; with a key it loads that record for editing.
     */
    private static FormView open(String formId, Object pk, Object group) {
        BaseShowParameter param = new BaseShowParameter();
        param.setFormId(formId);
        param.setPkId(pk);
        param.setStatus(pk == null ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        param.setCustomParam("group", group);
        return Driver.open(param);
    }

    /**
     * The tests pass -1 for the header field parent and an entry row index for applyadminorg.
     */
    private static List<Object> pickable(FormView view, String field, int row) {
        return ((ListView) Driver.open(Driver.f7(view, field, row))).getRowPks();
    }

    @Test
    void poolFormClearsGroupTogglesLimitAndHidesChosenUnits() {
        DynamicObject type = save("tdcs_talentpooltype", "number", "T1", "uses", "1");
        DynamicObject o1 = save("haos_adminorghr", "number", "O1");
        DynamicObject o2 = save("haos_adminorghr", "number", "O2");
        // A group is passed in, but the new pool still opens with its group field empty.
        FormView view = open("tdcs_talentpool", null, type.getPkValue());
        assertNull(view.getModel().getValue("group"));
        // personnumlimit stays hidden until islimitpersonnum is set to "1", which also makes it
        // required.
        assertFalse(view.isVisible("personnumlimit"));

        Driver.setValue(view, "islimitpersonnum", "1");
        assertTrue(view.isVisible("personnumlimit"));
        assertTrue(view.isMustInput("personnumlimit"));
        // Saving with the limit on but no value fails with a single 人数上限 prompt.
        assertFalse(Driver.operate(view, "save").isSuccess());
        assertEquals(List.of("请填写“人数上限”。"), view.getNotifications());
        // Turning the limit off again hides the field, drops the required flag and clears the 5
        // just entered.
        Driver.setValue(view, "personnumlimit", 5);
        Driver.setValue(view, "islimitpersonnum", "0");
        assertFalse(view.isVisible("personnumlimit"));
        assertFalse(view.isMustInput("personnumlimit"));
        assertNull(view.getModel().getValue("personnumlimit"));

        // On the second entry row the F7 leaves out O1, already chosen on row 0, so only O2 is
        // offered.
        Driver.addRow(view, "entryentity");
        Driver.setValue(view, "applyadminorg", o1.getPkValue(), 0);
        Driver.addRow(view, "entryentity");
        assertEquals(List.of(o2.getPkValue()), pickable(view, "applyadminorg", 1));

        // A saved pool with the limit on reopens with the field visible, required and still
        // holding 5, so the toggle is applied on load as well as on change.
        DynamicObject limited = save("tdcs_talentpool", "islimitpersonnum", "1", "personnumlimit", 5);
        FormView saved = open("tdcs_talentpool", limited.getPkValue(), null);
        assertTrue(saved.isVisible("personnumlimit"));
        assertTrue(saved.isMustInput("personnumlimit"));
        assertEquals(5, ((Number) saved.getModel().getValue("personnumlimit")).intValue());
    }

    /**
     * Changes to clickadminorg and allapplyadminorg on a pool, or to longnumber, fullname and
     * level on a type, close without a prompt.
     */
    @Test
    void helperFieldsRaiseNoUnsavedPromptOnClose() {
        FormView pool = open("tdcs_talentpool", null, null);
        Driver.setValue(pool, "clickadminorg", "x");
        Driver.setValue(pool, "allapplyadminorg", "x");
        Driver.close(pool);
        assertTrue(pool.isClosed());

        DynamicObject type = save("tdcs_talentpooltype", "number", "A01", "uses", "1");
        FormView typeView = open("tdcs_talentpooltype", type.getPkValue(), null);
        Driver.setValue(typeView, "longnumber", "X.A01");
        Driver.setValue(typeView, "fullname", "X_A01");
        Driver.setValue(typeView, "level", 2);
        Driver.close(typeView);
        assertTrue(typeView.isClosed());

        // Changing name does count as an unsaved change: close raises one confirm and the form
        // stays open.
        FormView named = open("tdcs_talentpool", null, null);
        Driver.setValue(named, "name", "Pool");
        Driver.close(named);
        assertFalse(named.isClosed());
        assertEquals(1, named.getConfirms().size());
    }

    /**
     * Two pools use the type, so the refusal names the first pool with the count 2, and uses is
     * set back to "1".
     */
    @Test
    void poolTypeUsesChangeIsRefusedWhilePoolsUseIt() {
        DynamicObject type = save("tdcs_talentpooltype", "number", "A01", "longnumber", "A01", "uses", "1");
        save("tdcs_talentpool", "name", "Pool X", "group", type.getPkValue());
        save("tdcs_talentpool", "name", "Pool Y", "group", type.getPkValue());
        FormView view = open("tdcs_talentpooltype", type.getPkValue(), null);
        Driver.setValue(view, "uses", "2");
        assertEquals(List.of("用途无法修改为“仅用于分类”，该类型已被Pool X等2个储备池引用，请修改这些储备池的储备池类型后，再修改用途。"),
            view.getNotifications());
        assertEquals("1", view.getModel().getValue("uses"));
    }

    /**
     * A single referencing pool gets the wording that names only that pool.
     */
    @Test
    void poolTypeUsesChangeNamesTheOnlyPoolOrPassesWithoutPools() {
        DynamicObject used = save("tdcs_talentpooltype", "number", "A01", "uses", "1");
        DynamicObject free = save("tdcs_talentpooltype", "number", "B01", "uses", "1");
        save("tdcs_talentpool", "name", "Pool X", "group", used.getPkValue());
        FormView view = open("tdcs_talentpooltype", used.getPkValue(), null);
        Driver.setValue(view, "uses", "2");
        assertEquals(List.of("用途无法修改为“仅用于分类”，该类型已被Pool X引用，请修改该储备池的储备池类型后，再修改用途。"),
            view.getNotifications());
        assertEquals("1", view.getModel().getValue("uses"));

        // A type that no pool uses accepts uses "2" with no message.
        FormView freeView = open("tdcs_talentpooltype", free.getPkValue(), null);
        Driver.setValue(freeView, "uses", "2");
        assertTrue(freeView.getNotifications().isEmpty());
        assertEquals("2", freeView.getModel().getValue("uses"));
    }

    /**
     * The parent F7 for A01 hides A01 itself and its descendants B02 and C03, found through
     * longnumber.
     */
    @Test
    void poolTypeParentPickerHidesTheTypeAndItsDescendants() {
        DynamicObject type = save("tdcs_talentpooltype", "number", "A01", "longnumber", "X.A01");
        save("tdcs_talentpooltype", "number", "B02", "longnumber", "X.A01.B02");
        save("tdcs_talentpooltype", "number", "C03", "longnumber", "X.A01.B02.C03");
        DynamicObject root = save("tdcs_talentpooltype", "number", "X", "longnumber", "X");
        // A010's longnumber X.A010 starts with the text X.A01 but is not under it, so it stays
        // pickable.
        DynamicObject similar = save("tdcs_talentpooltype", "number", "A010", "longnumber", "X.A010");
        FormView view = open("tdcs_talentpooltype", type.getPkValue(), null);
        assertEquals(List.of(root.getPkValue(), similar.getPkValue()), pickable(view, "parent", -1));
        // Every other type sits below the root X, so its parent F7 offers nothing.
        assertEquals(List.of(), pickable(open("tdcs_talentpooltype", root.getPkValue(), null), "parent", -1));

        // A new type has no record of its own to exclude, so all five saved types are offered.
        assertEquals(5, pickable(open("tdcs_talentpooltype", null, null), "parent", -1).size());
    }
}
