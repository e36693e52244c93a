/*
 * Loads one review result record named by the form's reviewResultId parameter and turns its stored
 * grid JSON into a map. It adds the position number, person name, head image URL and the two axis
 * dimension names. The result is pushed into a custom control as a loadData event. Data flows from
 * afterBindData through getReviewResultGridInfo to loadReviewResultGridView, and
 * getCustomEventParams supplies the event envelope around the data.
 */
package kd.tdc.tdcs.formplugin.web.reviewresult;

import com.google.common.collect.Maps;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.ext.form.control.CustomControl;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRImageUrlUtil;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;

/**
 * <h1>九宫格展示</h1>
 *
 *
 */
public final class ShowReviewResultPlugin extends HRDynamicFormBasePlugin {
    /**
     * 九宫格展示控件标识
     */
    private static final String CONTROL_TALENTMAP = "talentmapcontrol";

    @Override
    public void afterBindData(final EventObject evt) {
        super.afterBindData(evt);
        Map<String, Object> resultGridInfo = getReviewResultGridInfo();
        loadReviewResultGridView(resultGridInfo);
    }
    
    private Map<String, Object> getReviewResultGridInfo() {

		Map<String, Object> reviewResultGridInfo = null;

		Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();

		Object reviewResultIdObj = customParams.get("reviewResultId");
		// A missing or zero id leaves the map null, so the control still receives a loadData
		// event, but with null data. A non-numeric id throws NumberFormatException.
		if (reviewResultIdObj != null && Long.parseLong(reviewResultIdObj.toString()) != 0) {

			Long reviewResultId = Long.valueOf(reviewResultIdObj.toString());

			HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper("hrti_reviewresult");

			DynamicObject reviewResult = serviceHelper.queryOne(
					"employee,person.headsculpture,xdimname,ydimname,positionnumber,reviewposition,gridmap_tag", reviewResultId);

			String positionNumber = reviewResult.getString("positionnumber");
			String empName = reviewResult.getString("employee.name");
			String headSculpture = reviewResult.getString("person.headsculpture");
			String gridMapConfig = reviewResult.getString("gridmap_tag");
			
			String xDimName = reviewResult.getString("xdimname");
			String yDimName = reviewResult.getString("ydimname");

			// The stored JSON must already contain xAxisInfo and yAxisInfo maps, because only
			// their name entries are overwritten below. The rest of the grid layout comes
			// unchanged from the record.
			reviewResultGridInfo = SerializationUtils.fromJsonString(gridMapConfig, Map.class);

			Map<String, Object> personInfo = new HashMap<String, Object>(5);
			personInfo.put("number", positionNumber);
			personInfo.put("personName", empName);
			// The stored image path is turned into a full URL before it is handed to the control.
			personInfo.put("headSculpture", HRImageUrlUtil.getImageFullUrl(headSculpture));

			reviewResultGridInfo.put("personInfo", personInfo);
			
			Map<String, Object> xAxisInfo = (Map<String, Object>)reviewResultGridInfo.get("xAxisInfo");
			Map<String, Object> yAxisInfo = (Map<String, Object>)reviewResultGridInfo.get("yAxisInfo");
			
			xAxisInfo.put("name", xDimName);
			yAxisInfo.put("name", yDimName);

		}

		return reviewResultGridInfo;
	}


    private void loadReviewResultGridView(Map<String, Object> resultGridInfo) {
        CustomControl gridControl = this.getView().getControl(CONTROL_TALENTMAP);
        Map<String, Object> eventParams = this.getCustomEventParams();
        eventParams.put("data", resultGridInfo);
        gridControl.setData(eventParams);
    }

    private Map<String, Object> getCustomEventParams() {
        Map<String, Object> eventParams = Maps.newHashMapWithExpectedSize(10);
        eventParams.put("code", 200);
        eventParams.put("success", true);
        eventParams.put("eventName", "loadData");
        eventParams.put("eventStatus", "init");
        // Each push is stamped with the current time in milliseconds.
        eventParams.put("times", System.currentTimeMillis());
        return eventParams;
    }
}
