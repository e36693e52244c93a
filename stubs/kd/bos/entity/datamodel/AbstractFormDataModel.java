/* Stand-in for the platform's form data model over one data entity; value changes and row deletions reach the
   view's plugins. */
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.datamodel.events.BeforeDeleteRowEventArgs;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.standin.DataStore;
import kd.bos.standin.FormMeta;

public class AbstractFormDataModel implements IDataModel {

    private final FormMeta meta;

    private final Consumer<PropertyChangedArgs> changeListener;

    private final Consumer<BeforeDeleteRowEventArgs> deleteListener;

    private DynamicObject dataEntity;

    private final Map<String, Integer> currentRows = new HashMap<>();

    private boolean dataChanged;

    private int initLevel;

    public AbstractFormDataModel(FormMeta meta, Consumer<PropertyChangedArgs> changeListener,
        Consumer<BeforeDeleteRowEventArgs> deleteListener) {
        this.meta = meta;
        this.changeListener = changeListener;
        this.deleteListener = deleteListener;
    }

    @Override
    public void createNewData() {
        dataEntity = DataStore.newObject(meta.getEntity());
        dataChanged = false;
    }

    /** 载入已存的记录（替身驱动打开单据时用） */
    public void load(Object pk) {
        dataEntity = DataStore.load(meta.getEntity(), pk);
        if (dataEntity == null) {
            createNewData();
            dataEntity.set("id", pk);
        }
        dataChanged = false;
    }

    @Override
    public DynamicObject getDataEntity() {
        return dataEntity;
    }

    @Override
    public DynamicObject getDataEntity(boolean includeEntry) {
        return dataEntity;
    }

    @Override
    public DynamicObjectType getDataEntityType() {
        return dataEntity.getDynamicObjectType();
    }

    @Override
    public DynamicProperty getProperty(String key) {
        String entry = meta.entryOf(key);
        DynamicObjectType type = entry == null ? getDataEntityType() : getDataEntityType().getEntryType(entry);
        DynamicProperty prop = type.getProperty(key);
        return prop == null ? new DynamicProperty(key, Object.class, null) : prop;
    }

    private DynamicObject owner(String key, int row) {
        String entry = meta.entryOf(key);
        if (entry == null) {
            return dataEntity;
        }
        DynamicObjectCollection rows = getEntryEntity(entry);
        int index = row < 0 ? getEntryCurrentRowIndex(entry) : row;
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public Object getValue(String key) {
        return getValue(key, -1);
    }

    @Override
    public Object getValue(String key, int row) {
        DynamicObject owner = owner(key, row);
        return owner == null ? null : owner.get(key);
    }

    @Override
    public void setValue(String key, Object value) {
        setValue(key, value, -1);
    }

    @Override
    public void setValue(String key, Object value, int row) {
        DynamicObject owner = owner(key, row);
        if (owner == null) {
            return;
        }
        DynamicProperty prop = getProperty(key);
        Object newValue = DataStore.convert(prop, owner.getDynamicObjectType(), value);
        Object oldValue = owner.get(key);
        owner.set(key, newValue);
        if (same(oldValue, newValue) || initLevel > 0) {
            return;
        }
        owner.getDataEntityState().setBizChanged(prop.getOrdinal(), true);
        String entry = meta.entryOf(key);
        int index = entry == null ? 0 : getEntryEntity(entry).indexOf(owner);
        changeListener.accept(new PropertyChangedArgs(prop,
            new ChangeData[] {new ChangeData(index, owner, oldValue, newValue)}));
    }

    private static boolean same(Object a, Object b) {
        if (a instanceof DynamicObject && b instanceof DynamicObject) {
            return Objects.equals(((DynamicObject) a).getPkValue(), ((DynamicObject) b).getPkValue());
        }
        return Objects.equals(a, b);
    }

    @Override
    public void setItemValueByID(String key, Object pk) {
        setValue(key, pk);
    }

    @Override
    public void setItemValueByID(String key, Object pk, int row) {
        setValue(key, pk, row);
    }

    @Override
    public DynamicObjectCollection getEntryEntity(String entryKey) {
        return dataEntity.getDynamicObjectCollection(entryKey);
    }

    @Override
    public DynamicObject getEntryRowEntity(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        return row >= 0 && row < rows.size() ? rows.get(row) : null;
    }

    @Override
    public int getEntryRowCount(String entryKey) {
        return getEntryEntity(entryKey).size();
    }

    @Override
    public int getEntryCurrentRowIndex(String entryKey) {
        return currentRows.getOrDefault(entryKey, getEntryRowCount(entryKey) > 0 ? 0 : -1);
    }

    @Override
    public void setEntryCurrentRowIndex(String entryKey, int row) {
        currentRows.put(entryKey, row);
    }

    @Override
    public int createNewEntryRow(String entryKey) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        rows.addNew();
        dataChanged = initLevel == 0 || dataChanged;
        return rows.size() - 1;
    }

    @Override
    public int[] batchCreateNewEntryRow(String entryKey, int count) {
        int[] rows = new int[count];
        for (int i = 0; i < count; i++) {
            rows[i] = createNewEntryRow(entryKey);
        }
        return rows;
    }

    /** 按字段和行批量新建分录行 */
    public void batchCreateNewEntryRow(String entryKey, TableValueSetter setter) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        for (Object[] values : setter.getRows()) {
            DynamicObject row = rows.addNew();
            for (int i = 0; i < setter.getFields().size() && i < values.length; i++) {
                String field = setter.getFields().get(i);
                row.set(field, DataStore.convert(row.getDynamicObjectType().getProperty(field), row.getDynamicObjectType(),
                    values[i]));
            }
        }
        dataChanged = initLevel == 0 || dataChanged;
    }

    @Override
    public void deleteEntryRow(String entryKey, int row) {
        DynamicObjectCollection rows = getEntryEntity(entryKey);
        if (row < 0 || row >= rows.size()) {
            return;
        }
        BeforeDeleteRowEventArgs args = new BeforeDeleteRowEventArgs(entryKey, new int[] {row});
        if (initLevel == 0) {
            deleteListener.accept(args);
        }
        if (!args.isCancel()) {
            rows.remove(row);
        }
    }

    @Override
    public void deleteEntryData(String entryKey) {
        getEntryEntity(entryKey).clear();
    }

    @Override
    public void setDataChanged(boolean changed) {
        dataChanged = changed;
        if (!changed) {
            visitRows(dataEntity, obj -> obj.getDataEntityState().clearBizChanged());
        }
    }

    /** 有行增删，或主表、分录行有属性被改过 */
    @Override
    public boolean getDataChanged() {
        boolean[] changed = {dataChanged};
        visitRows(dataEntity, obj -> changed[0] |= obj.getDataEntityState().isBizChanged());
        return changed[0];
    }

    private static void visitRows(DynamicObject obj, Consumer<DynamicObject> visitor) {
        visitor.accept(obj);
        obj.values().values().stream().filter(DynamicObjectCollection.class::isInstance)
            .forEach(rows -> ((DynamicObjectCollection) rows).forEach(row -> visitRows(row, visitor)));
    }

    @Override
    public void beginInit() {
        initLevel++;
    }

    @Override
    public void endInit() {
        initLevel = Math.max(0, initLevel - 1);
    }

    /**
     * Does nothing in this stub, where the model's data lives only in this object; the platform's
     * updateCache writes the model's data to the form's page cache.
     */
    @Override
    public void updateCache() {
    }
}
