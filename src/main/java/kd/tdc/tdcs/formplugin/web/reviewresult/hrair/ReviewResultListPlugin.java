/*
 * Replaces the list's data provider so that each page of review results gains a computed dimension
 * column. The column joins the X and Y dimension names of each row.
 */
package kd.tdc.tdcs.formplugin.web.reviewresult.hrair;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;

/**
 * <h1>干部实绩评定结果列表</h1>
 *
 */
public final class ReviewResultListPlugin extends AbstractListPlugin {

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        super.beforeCreateListDataProvider(args);
        args.setListDataProvider(new ReviewResultListDataProvider());
    }

    static class ReviewResultListDataProvider extends ListDataProvider {

        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            DynamicObjectCollection collection = super.getData(start, limit);
            // An empty page is returned at once, and its row type never gets the extra property.
            if (collection.isEmpty()) {
                return collection;
            }
            DynamicObjectType dynamicObjectType = collection.getDynamicObjectType();
            // The property is registered on the page's shared row type before any row is touched,
            // so row.set("dimension") works on every row.
            dynamicObjectType.registerProperty("dimension", String.class, 0, false);
            collection.forEach(row -> {
                String xDimensionName = row.getString("xdimname");
                String yDimensionName = row.getString("ydimname");
                // For example, X name "Performance" and Y name "Potential" give
                // "Performance/Potential". A null name prints as "null".
                row.set("dimension", String.format("%s/%s", xDimensionName, yDimensionName));
            });
            return collection;
        }
    }
}
