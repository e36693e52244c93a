/*
 * Adds a date cut-off to an attachment list, but only when the form was opened with the custom
 * parameter datastatus "0". It maps the list's bill form id through TalentFileDetailAttEnum,
 * parses the passed enddate and keeps rows dated no later than the end of that day.
 * CADM_NOMINATEBILL_LY uses a combined appointment-status condition instead of the enum's single
 * date property. Any other datastatus, an unmapped form id or a missing enddate leaves the filters
 * as the parent set them.
 */
package kd.tdc.tdcs.formplugin.web.talentfile.detail;

import java.text.ParseException;
import java.util.Date;

import kd.bos.exception.KDBizException;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tdc.tdcs.enums.talentfile.TalentFileDetailAttEnum;

/**
 * @desription 人员档案详情附件列表插件
 */
public final class TalentFileDetailAttCommonList extends HRDataBaseList {

    private static final Log LOG = LogFactory.getLog(TalentFileDetailAttCommonList.class);

    @Override
    public void setFilter(SetFilterEvent e) {
        super.setFilter(e);

        Object datastatus = this.getView().getFormShowParameter().getCustomParam("datastatus");
        if (datastatus != null && datastatus.equals("0")) {
            // The cast assumes this plugin is attached to a list view.
            ListView view = (ListView) this.getView();
            String billFormId = view.getBillFormId();
            TalentFileDetailAttEnum entityEnum = TalentFileDetailAttEnum.getByEntityNumber(billFormId);
            if (null != entityEnum) {
                // The parameter is cast to String, so enddate must be passed as a string.
                String enddateText = (String) this.getView().getFormShowParameter().getCustomParam("enddate");
                if (enddateText != null) {
                    Date enddate = null;
                    try {
                        enddate = HRDateTimeUtils.parseDate(enddateText);
                        // Adds 86399 seconds, which is one day less one second. If the string
                        // parses to midnight, the result is 23:59:59 of the same day, so "<="
                        // includes the whole end date.
                        enddate = HRDateTimeUtils.addSecond(enddate, 60 * 60 * 24 - 1);
                    } catch (ParseException ex) {
                        LOG.error("TalentFileDetailAttCommonList.setFilter ParseException : ", ex);
                        // A parse failure is logged and rethrown as a business exception, which
                        // stops filtering instead of showing unfiltered rows.
                        throw new KDBizException("parse date error : " + ex.getMessage());
                    }

                    // 后备干部提名单需要额外处理
                    if (TalentFileDetailAttEnum.CADM_NOMINATEBILL_LY == entityEnum) {
                        QFilter terminatedFilter = new QFilter("terminatedate", "<=", enddate);
                        QFilter terminatedStatus = new QFilter("appointstatus", "=", "3");
                        terminatedFilter = terminatedFilter.and(terminatedStatus);
                        QFilter finishedFilter = new QFilter("appointfinishedtime", "<=", enddate);
                        QFilter finishedStatus = new QFilter("appointstatus", "=", "2");
                        finishedFilter = finishedFilter.and(finishedStatus);
                        // Matches rows with appointstatus "3" and terminatedate up to the cut-off,
                        // or rows with appointstatus "2" and appointfinishedtime up to the
                        // cut-off.
                        QFilter nominateFilter = terminatedFilter.or(finishedFilter);
                        e.addCustomQFilter(nominateFilter);
                    } else {
                        // Every other mapped entity filters on the date property the enum names
                        // for it.
                        e.addCustomQFilter(new QFilter(entityEnum.getProperty(), "<=", enddate));
                    }
                }

            }
        }
    }


}
