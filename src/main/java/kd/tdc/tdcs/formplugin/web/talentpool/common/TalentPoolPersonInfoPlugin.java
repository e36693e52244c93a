/*
 * Fills a read-only employee card and lets the user jump to that employee's talent portrait.
 * preOpenForm forces view status. registerListener makes this plugin the click handler of the
 * "showmoreinfo" label and the "vectorap" vector. beforeBindData styles the in-pool status badge
 * from the custom parameters. It then passes the "employee" parameter to showBaseInfo, which loads
 * that employee's card fields and writes them into model values and labels. A click on either
 * control sends the same employee id and a fixed scene code to the remote HRTI service, and opens
 * the form it returns.
 */
package kd.tdc.tdcs.formplugin.web.talentpool.common;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.text.DecimalFormat;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.Tips;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRMapUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.tdc.tdcs.bussiness.infrastructure.client.employee.service.IEmployeeService;
import kd.tdc.tdcs.common.perchange.APositionTypeEnum;
import kd.tdc.tdcs.enums.common.StatusStyleEnum;
import kd.tdc.tdcs.enums.talentpool.InPoolStatusEnum;

/**
 * 人员卡片插件
 */

public final class TalentPoolPersonInfoPlugin extends HRDynamicFormBasePlugin implements ClickListener {

    /**
     * Used by showBaseInfo to warn when the card query gives nothing to bind.
     */
    private final static Log LOG = LogFactory.getLog(TalentPoolPersonInfoPlugin.class);
    private final static String SHOW_MORE_INFO = "showmoreinfo";
    private final static String VECTOR_AP = "vectorap";
    /**
     * Key under which the scene code is passed to the portrait service in click.
     */
    private final static String SCENE_NUMBER = "sceneNumber";

    @Override
    public void preOpenForm(PreOpenFormEventArgs args) {
        super.preOpenForm(args);
        FormShowParameter fsp = args.getFormShowParameter();
        // Whatever status the caller asked for, the card always opens in view mode.
        fsp.setStatus(OperationStatus.VIEW);

    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // 注册查看更多事件监听
        Label showMoreInfo = this.getControl(SHOW_MORE_INFO);
        // Each control is null-checked, so a layout without it is skipped instead of failing.
        if (!Objects.isNull(showMoreInfo)) {
            showMoreInfo.addClickListener(this);
        }
        // 注册进入人才画像
        Vector vector = this.getControl(VECTOR_AP);
        if (!Objects.isNull(vector)) {
            vector.addClickListener(this);
        }
    }

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter fsp = this.getView().getFormShowParameter();
        // 入池状态
        String inPoolStatus = fsp.getCustomParam("inpoolstatus");
        // With no "inpoolstatus" custom parameter the badge is hidden. Otherwise the enum found
        // for that status gives both the label text (its description) and the style map pushed to
        // the control metadata.
        if (Objects.isNull(inPoolStatus)) {
            this.getView().setVisible(Boolean.FALSE, "inpoolstatus");
        } else {
            InPoolStatusEnum statusEnum = InPoolStatusEnum.getEnumByStatus(inPoolStatus);
            Label label = getControl("inpoolstatus");
            label.setText(InPoolStatusEnum.getEnumByStatus(inPoolStatus).getDesc());
            Map<String, Object> customStyles = StatusStyleEnum.buildStyleMap(statusEnum.getStyleEnum(), 1, null);
            this.getView().updateControlMetadata("inpoolstatus", customStyles);
        }
        // 人员信息
        long employeeId = (Long) fsp.getCustomParam("employee");

        showBaseInfo(employeeId);

    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // Both registered controls lead to the same call; clicks on any other control key are
        // ignored.
        Control source = (Control) evt.getSource();
        String clickKey = source.getKey();
        // 人才画像与查看更多都打开用一个算法
        // 需要传入的参数: 1.人员内码  2.调用场景
        if (SHOW_MORE_INFO.equals(clickKey) || VECTOR_AP.equals(clickKey)) {
            // 获取参数
            FormShowParameter fsp = this.getView().getFormShowParameter();
            // 调用人才信息打开插件
            Map<String, Object> customParamMap = Maps.newHashMap();
            // The employee id is forwarded exactly as this card received it.
            customParamMap.put("employee", fsp.getCustomParam("employee"));
            customParamMap.put(SCENE_NUMBER, "TALP_1010_S");
            // 调用HRTI接口 展示方法
            HRMServiceResult hrmServiceResult = (HRMServiceResult) HRMServiceHelper.invokeHRMPService("hrti",
                    "IHRTIService", "showTalentPortrait", new Object[] { customParamMap });
            if (hrmServiceResult.isSuccess()) {
                this.getView().showForm((FormShowParameter) hrmServiceResult.getReturnData());
            } else {
                // On failure the service's own message is shown and no form opens.
                this.getView().showErrorNotification(hrmServiceResult.getMessage());
            }
        }
    }

    /**
     * 加载用户基本信息
     * 
     * @param employeeId
     *            人员内码
     */
    private void showBaseInfo(long employeeId) {
        // 人员内码
        List<Long> empIds = Lists.newArrayList(employeeId);
        // 查询基本信息
        Map<Long, Map<String, Object>> cardField = IEmployeeService.getInstance().getCardField(empIds);
        // The query gets a one-element id list. If the result is empty, or has no entry for this
        // id, a warning is logged and every field stays unbound.
        if (HRMapUtils.isEmpty(cardField)) {
            LOG.warn("getCardField by employeeId:{} returned empty map", employeeId);
            return;
        }
        Map<String, Object> empMap = cardField.get(employeeId);
        if (HRMapUtils.isEmpty(empMap)) {
            LOG.warn("getCardField by employeeId:{} returned map with null or empty inner map", employeeId);
            return;
        }
        // 学历
        Long educationId = (Long) empMap.get("education_id");
        this.getModel().setValue("edu", educationId);
        // Education, gender, company and admin org all follow one rule. Their icon and field are
        // shown only when the id is non-null and non-zero, so a 0 id hides the pair just like a
        // missing one.
        getView().setVisible(!((educationId == null) || (educationId == 0L)), new String[] {"edu_icon", "edu"});
        // 司龄
        Object entServiceLen = empMap.get("comserviceyear");
        if (!Objects.isNull(entServiceLen)) {
            Label label = getControl("entservicelen");
            // 保留一位小数
            DecimalFormat decimalFormat = new DecimalFormat("0.0");
            // The value is parsed from its string form, so numeric and string values both work.
            // For example 2.46 formats as "2.5", while 3.0 formats as "3.0" and is then cut to
            // "3".
            String formatResult = decimalFormat.format(Float.parseFloat(entServiceLen.toString()));
            // 去除小数点后方0
            formatResult = formatResult.endsWith(".0") ? formatResult.substring(0, formatResult.length() - 2)
                    : formatResult;
            // The localized template fills {0}, for example giving 司龄3年. When comserviceyear is
            // null the label keeps its design-time text.
            String formatStr = ResManager.loadKDString("司龄{0}年", "TalentPoolPersonInfoPlugin_0",
                "tdc-tdcs-formplugin", formatResult);
            label.setText(formatStr);

        }
        // 性别
        Long genderId = (Long) empMap.get("gender_id");
        this.getModel().setValue("gender", genderId);
        this.getView().setVisible(!((genderId == null) || (genderId == 0L)), "gender_icon", "gender");
        // 头像
        this.getView().getModel().setValue("headsculpture",
            empMap.get("headsculpture") == null ? "" : empMap.get("headsculpture"));
        // 工号
        Label numberLabel = getControl("number");
        // The job number and the name each fall back to an empty string when absent.
        numberLabel.setText(empMap.get("number") == null ? "" : empMap.get("number").toString());
        // 姓名
        Label nameLabel = getControl("name");
        nameLabel.setText(empMap.get("name") == null ? "" : empMap.get("name").toString());
        // 公司
        Long companyId = (Long) empMap.get("company_id");
        this.getView().setVisible(!((companyId == null) || (companyId == 0L)), new String[] {"company_icon", "company"});
        this.getModel().setValue("company", companyId);

        // 行政组织
        Long adminOrgId = (Long) empMap.get("adminorg_id");
        this.getModel().setValue("adminorg", adminOrgId);
        this.getView().setVisible(!((adminOrgId == null) || (adminOrgId == 0L)),
            new String[] {"adminorg_icon", "adminorg"});
        // 岗位、职务
        String positionName = (String) empMap.get("position");
        String jobName = (String) empMap.get("job");
        Vector posVectorIcon = getControl("position_icon");
        // The section is shown when at least one of position and job is non-empty, and position
        // wins when both exist. For example, an empty position with job "Engineer" shows
        // "Engineer", and the hover tip gives the JOB type description.
        if (!(HRStringUtils.isEmpty(positionName) && HRStringUtils.isEmpty(jobName))) {
            Tips tips = new Tips();
            LocaleString localeString = new LocaleString();
            APositionTypeEnum aPositionType =
                HRStringUtils.isNotEmpty(positionName) ? APositionTypeEnum.POSITION : APositionTypeEnum.JOB;
            localeString.setLocaleValue(aPositionType.getDesc());
            tips.setContent(localeString);
            tips.setType("text");
            tips.setTriggerType("hover");
            tips.setShowIcon(false);
            // The tip is plain text, shown on hover, without its own icon, and attached to the
            // position icon vector.
            posVectorIcon.addTips(tips);
            Label positionLabel = getControl("position");
            positionLabel.setText(HRStringUtils.isNotEmpty(positionName) ? positionName : jobName);
        } else {
            // Only when both position and job are empty are the icon and label hidden.
            getView().setVisible(Boolean.FALSE, new String[] {"position_icon", "position"});
        }
    }

}
