/*
 * Runs a talent search page that switches between a home panel and a result panel, each drawn by a
 * custom front-end control, and relays the controls' events to server-side search services. Events
 * named in permEventKeyMap are routed through the "search" form operation, with their name and
 * arguments carried as operation variables, and are handled in afterDoOperation once that
 * operation succeeds. Other events are handled directly in customEvent. The page cache holds the
 * state the handlers share: searchPageType ("1" home, "2" result), defCategory/defSearchKeyLogic,
 * primaryKey, showtype, isOnlyForwardResult, filterFieldAlias and deleteSchemeData. Child forms
 * report back through closedCallBack and confirmCallBack, keyed by the action ids given when they
 * were opened.
 */
package kd.tdc.tdcs.formplugin.web.talentsearch;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.exception.KDBizException;
import kd.bos.ext.form.control.CustomControl;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormMetadataCache;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.OpenStyle;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.Label;
import kd.bos.form.control.Vector;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.CustomEventArgs;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.id.ID;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.Margin;
import kd.bos.metadata.form.Padding;
import kd.bos.metadata.form.Style;
import kd.bos.metadata.form.container.FlexPanelAp;
import kd.bos.metadata.form.control.LabelAp;
import kd.bos.orm.query.QFilter;
import kd.bos.util.CollectionUtils;
import kd.hr.hbp.common.api.EnumResponseCode;
import kd.hr.hbp.common.api.HrApiResponse;
import kd.hr.hbp.common.enums.smartsearch.FilterFieldTypeEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchCategoryEnum;
import kd.hr.hbp.common.enums.smartsearch.SearchKeyLogicEnum;
import kd.hr.hbp.common.model.smartsearch.scene.SearchFilterBo;
import kd.hr.hbp.common.model.smartsearch.scene.SearchSceneBo;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompParam;
import kd.hr.hbp.common.model.smartsearch.search.LabelValCompResp;
import kd.hr.hbp.common.model.smartsearch.search.SearchParam;
import kd.hr.hbp.common.model.smartsearch.search.SmartSearchResp;
import kd.hr.hbp.common.mservice.HRMServiceResult;
import kd.hr.hbp.common.util.HRArrayUtils;
import kd.hr.hbp.common.util.HRCollUtil;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.common.util.guava.ImmutableMapUtil;
import kd.hr.hbp.formplugin.web.HRDynamicFormBasePlugin;
import kd.sdk.hr.hbp.business.helper.smartsearch.SearchServiceHelper;
import kd.tdc.tdcs.bussiness.application.external.ExtSearchService;
import kd.tdc.tdcs.bussiness.application.service.CommCfgParamApplicationService;
import kd.tdc.tdcs.bussiness.application.service.TalentSearchApplicationService;
import kd.tdc.tdcs.bussiness.application.service.TalentSearchCalculatorApplication;
import kd.tdc.tdcs.bussiness.application.service.TalentSearchLogApplicationService;
import kd.tdc.tdcs.bussiness.domain.talentfile.service.TalentFileDomainService;
import kd.tdc.tdcs.bussiness.domain.talentsearch.SearchFilterSchemeQueryHelper;
import kd.tdc.tdcs.bussiness.domain.talentsearch.service.SearchBuryPointService;
import kd.tdc.tdcs.common.bo.talentsearch.SearchPage;
import kd.tdc.tdcs.common.bo.talentsearch.SearchRangeFiledVo;
import kd.tdc.tdcs.common.bo.talentsearch.SearchResultVO;
import kd.tdc.tdcs.common.bo.talentsearch.SearchSceneVo;

import org.apache.commons.lang3.StringUtils;

public final class TalentSearchPlugin extends HRDynamicFormBasePlugin {

    /**
     * Keys of controls on this form. FLEXPANELLABEL is also the fixed key that
     * createDimLabelFlexPanelAp gives the panel it builds.
     */
    private static final String FLEXPANELLABEL = "flexpanellabel";
    private static final String FLEXPANELHIGHFREGUENT = "flexpanelhighfreguent";
    private static final String ATTENTIONNUMBER = "attentionnumber";
    private static final String FLEXPANELMYATTENTION = "flexpanelmyattention";
    private static final String ARROW = "arrow";
    private static final String LABELSUGGEST = "labelsuggest";
    /**
     * The view is bound to this service in beforeBindData. Each event entry point calls
     * getAppNumFromParam before it uses getAppNumber, so the app number comes from the current
     * view's parameters.
     */
    private TalentSearchApplicationService service = new TalentSearchApplicationService();
    private TalentSearchCalculatorApplication calculatorService = new TalentSearchCalculatorApplication();
    private CommCfgParamApplicationService commCfgParamService = new CommCfgParamApplicationService();
    private static final Log logger = LogFactory.getLog(TalentSearchPlugin.class);

    /**
     * Event names that customEvent does not handle itself. It turns them into a "search" operation
     * call, and afterDoOperation dispatches on them only when that call succeeds. A name missing
     * from the map gets FALSE from getOrDefault and is checked against the direct branches in
     * customEvent instead.
     */
    private static final Map<String, Boolean> permEventKeyMap =
        ImmutableMapUtil.builder().put("event_searchscene", Boolean.TRUE)
            .put("event_attention", Boolean.TRUE)
            .put("event_cancelattention", Boolean.TRUE)
            .put("event_showtalentdetail", Boolean.TRUE)
            .put("event_searchfilterf7", Boolean.TRUE)
            .put("event_search", Boolean.TRUE)
            .put("event_showSearchSetting", Boolean.TRUE)
            .put("event_forwardtalentsearchhome", Boolean.TRUE)
            .put("event_forwardtalentsearch", Boolean.TRUE)
            .put("event_refresh_home", Boolean.TRUE)
            .put("event_showhisrecords", Boolean.TRUE)
            .put("event_clearhisrecords", Boolean.TRUE)
            .put("event_deletehisrecord", Boolean.TRUE)
            .put("event_search_association", Boolean.TRUE)
            .put("saveScheme", Boolean.TRUE)
            .put("deleteScheme", Boolean.TRUE).build();

    /**
     * Registers click listeners for the buttons and the label and vector controls. click() only
     * branches on attentionnumber, arrow, labelsuggest, setting_label and advanced_search_label.
     * The other registered button keys get no handling in this class beyond the base class.
     */
    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(
            new String[] {"btnattention", "btnattentionreason", "btncancelattention", "btnforwardhome",
                "btnaddpool", "btntalentrecommend", "btntalentdetail", LABELSUGGEST});
        Label attention = (Label)this.getControl(ATTENTIONNUMBER);
        attention.addClickListener(this);
        Vector viewBtn = (Vector)this.getControl(ARROW);
        viewBtn.addClickListener(this);
        Label settingLabel = (Label)this.getControl("setting_label");
        settingLabel.addClickListener(this);
        Label advancedSearchLabel = (Label)this.getControl("advanced_search_label");
        advancedSearchLabel.addClickListener(this);
    }

    /**
     * Picks the panel to show before binding, along three paths. A searchApi custom parameter goes
     * straight to results. Otherwise, when the home page is enabled, the cached searchPageType
     * decides between home and results. When the home page is disabled, the result panel is always
     * shown, with expand filter "4".
     */
    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        FormShowParameter fsp = this.getView().getFormShowParameter();
        // Binds the view to the service before any other service call on this path, since the
        // later calls work through it.
        this.service.setView(this.getView());
        service.getAppNumFromParam(getView());
        // 获取自定义参数
        logger.info("TalentSearchPlugin#beforeBindData customParams value: {}", fsp.getCustomParams());
        Object searchApi = fsp.getCustomParam("searchApi");
        // 通过接口参数直接进入搜索结果页
        if (Objects.nonNull(searchApi) && "true".equals(searchApi)) {
            // Storing "2" makes getSearchControlKey return the result control key for later events
            // on this page.
            this.getPageCache().put("searchPageType", "2");
            this.getView().setVisible(false, new String[] {"flexpanelhome", FLEXPANELMYATTENTION});
            this.getView().setVisible(true, new String[] {"flexpanelsearch"});
            // With showtype removed, getShowType yields "all", so the result page opens on the
            // full list rather than My Attention.
            this.getPageCache().remove("showtype");
            // 搜索目标 - 人才/联系人，默认1 人才
            this.getPageCache().put("primaryKey", (String)fsp.getCustomParams().getOrDefault("primaryKey", "1"));
            Object defCategory = fsp.getCustomParams().get("defCategory");
            // defSearchKeyLogic is copied only together with defCategory. Every reader checks
            // defCategory before it applies defSearchKeyLogic.
            if (Objects.nonNull(defCategory)) {
                this.getPageCache().put("defCategory", (String)defCategory);
                this.getPageCache().put("defSearchKeyLogic", (String)fsp.getCustomParams().get("defSearchKeyLogic"));
            }
            // The caller's custom parameters serve as eventParam, so value, searchTargetType and
            // the other keys are read from them. The early return skips the home-scene query
            // below.
            showTalentSearchFlexPanel(getView(), fsp.getCustomParams());
            return;
        }
        logger.info("beforeBindData -> begin");
        if (this.commCfgParamService.hasHome()) {
            String searchPageType = this.getPageCache().get("searchPageType");
            String eventKey = "change";
            // On the first bind the cache has no page type, so eventKey is "init" and the page is
            // marked as home. Any later bind keeps the cached type and sends "change" to
            // querySearchSceneHome.
            if (Objects.isNull(searchPageType)) {
                eventKey = "init";
                this.getPageCache().put("searchPageType", "1");
            }
            // 查询搜索场景
            HrApiResponse<SearchSceneBo> response =
                ExtSearchService.querySearchScene("tdcs_talentsearch", service.getAppNumber());
            logger.info("TalentSearchPlugin querySearchScene : {}", response);
            this.getView().setVisible(false, new String[] {FLEXPANELMYATTENTION});
            // A null or "1" page type takes the home branch and "2" takes the result branch. Any
            // other cached value changes nothing beyond hiding the attention panel.
            if (!Objects.isNull(searchPageType) && !"1".equals(searchPageType)) {
                // 二次检索页面
                if ("2".equals(searchPageType)) {
                    this.getView().setVisible(false, new String[] {"flexpanelhome"});
                    this.getView().setVisible(true, new String[] {"flexpanelsearch"});
                    this.getPageCache().put("isOnlyForwardResult", "true");
                    showTalentSearchFlexPanel(getView(), null);
                }
            } else {
                // 查询失败则抛出异常
                if (!EnumResponseCode.SUCCESS.getCode().equals(response.getCode())) {
                    throw new KDBizException(response.getErrorMessage());
                }
                // 首页 - 搜索导航
                Map<String, Object> data = this.service.querySearchSceneHome(response, eventKey);
                String defCategory = this.getPageCache().get("defCategory");
                if (HRStringUtils.isNotEmpty(defCategory)) {
                    SearchSceneVo searchSceneVo = (SearchSceneVo)data.get("data");
                    searchSceneVo.setDefSearchKeyLogic(this.getPageCache().get("defSearchKeyLogic"));
                    searchSceneVo.setDefCategory(defCategory);
                }
                // 搜索目标 - 人才/联系人，默认1 人才
                String primaryKey = this.getPageCache().get("primaryKey");
                if (HRStringUtils.isEmpty(primaryKey)) {
                    primaryKey = "1";
                }
                data.put("primaryKey", primaryKey);
                // 判定加载首页还是结果页
                String searchControlKey = getSearchControlKey();
                CustomControl searchControl = (CustomControl)this.getView().getControl(searchControlKey);
                searchControl.setData(data);
                
                this.getView().setVisible(true, new String[] {"flexpanelhome"});
                this.getView().setVisible(false, new String[] {"flexpanelsearch"});

                // A failure while computing attention statistics is only logged. The home page
                // still renders, and the attention panel stays hidden as set above.
                if (this.commCfgParamService.hasAttention()) {
                    // 关注人才
                    try {
                        logger.info("beforeBindData -> statistic");
                        Map<String, Object> statisticData =
                            this.calculatorService.getTalentSearchStatistics(response);
                        logger.info("statis data:{}", statisticData);
                        this.initMyAttentionPanel(statisticData);
                    } catch (Exception exception) {
                        logger.error(exception);
                    }
                }
            }
        } else {
            this.getPageCache().put("searchPageType", "2");
            this.getView().setVisible(false, new String[] {"flexpanelhome", FLEXPANELMYATTENTION});
            this.getView().setVisible(true, new String[] {"flexpanelsearch"});
            this.getPageCache().remove("showtype");
            // Expand filter "4" marks entry without a home page. The other callers pass "1"
            // (advanced search), "2" (forward to results) and "3" (attention).
            service.setPageCacheExpandFilter(getPageCache(), "4");
            // The flag makes jumpSearch compute the attention count for this first load.
            // jumpSearch removes the flag after reading it.
            this.getPageCache().put("isOnlyForwardResult", "true");
            showTalentSearchFlexPanel(getView(), null);
        }
    }

    /**
     * Dispatches on the clicked control's key. The app number is refreshed first because the
     * service methods called below depend on it.
     */
    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
        service.getAppNumFromParam(getView());
        if (ATTENTIONNUMBER.equals(key) || ARROW.equals(key)) {
            // Sets expand filter "3" before switching the result panel to My Attention through
            // showMyAttentionForm.
            service.setPageCacheExpandFilter(getPageCache(), "3");
            this.showMyAttentionForm(this.getView());
        } else if (LABELSUGGEST.equals(key)) {
            this.showMySuggest(this.getView());
        } else if ("setting_label".equals(key)) {
            // Sends event_showSearchSetting to the home control. "times" holds the current
            // millisecond clock, so the payload differs on every click.
            CustomControl controlSearchHome =
                (CustomControl)this.getView().getControl("tdcstalentsearchhome");
            Map<String, Object> data = new HashMap<>();
            data.put("eventName", "event_showSearchSetting"); // 事件名称
            data.put("eventStatus", "init");
            data.put("times", System.currentTimeMillis());
            controlSearchHome.setData(data);
        } else if ("advanced_search_label".equals(key)) {
            // 高级搜索的点击事件
            String searchControlKey = getSearchControlKey();
            CustomControl searchControl = (CustomControl)this.getView().getControl(searchControlKey);
            Map<String, Object> data = new HashMap<>();
            data.put("eventName", "event_forwardtalentsearch"); // 事件名称
            data.put("eventStatus", "init");
            data.put("times", System.currentTimeMillis());
            // Sets the flag and expand filter "1" before pushing event_forwardtalentsearch. If the
            // control sends that event back through the search operation,
            // showTalentSearchFlexPanel passes through jumpSearch, which consumes the flag.
            this.getPageCache().put("isOnlyForwardResult", "true");
            service.setPageCacheExpandFilter(getPageCache(), "1");
            searchControl.setData(data);
        }
    }

    /**
     * Events in the whitelist become a "search" operation call. A few others open forms or update
     * the cache directly. Any unknown name is ignored.
     */
    @Override
    public void customEvent(CustomEventArgs e) {
        String eventName = e.getEventName();
        String eventArgs = e.getEventArgs();
        logger.info("customEvent ->{}", eventName);
        if (permEventKeyMap.getOrDefault(eventName, Boolean.FALSE)) {
            OperateOption option = OperateOption.create();
            option.setVariableValue("eventName", eventName);
            option.setVariableValue("eventArgs", eventArgs);
            // The handling for these events runs in afterDoOperation. If the operation result is
            // not a success, nothing further happens for the event.
            this.getView().invokeOperation("search", option);
        } else if ("event_addtalentpool".equals(eventName)) {
            // employeeids must be a list of numeric strings. convertLong throws
            // NumberFormatException on any other element.
            Map eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
            List<String> employeeList = (List<String>)eventParam.get("employeeids");
            service.showTalentPoolForm(this.getView(), convertLong(employeeList));
        } else if ("event_addtalentrecommend".equals(eventName)) {
            Map eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
            List<String> employeeList = (List<String>)eventParam.get("employeeids");
            service.showTalpTalentrecommend(this.getView(), convertLong(employeeList));
        } else if ("event_get_rowid".equals(eventName)) {
            Map eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
            List<String> employeeList = (List<String>)eventParam.get("employeeids");
            // Stores the selected row ids as a JSON array under row_id_cache. This class itself
            // never reads that key back.
            getPageCache().put("row_id_cache", JSON.toJSONString(employeeList));
            logger.info("customEvent {}, getRowIds->{}", eventName, employeeList);
        } else if ("event_suggest".equals(eventName)) {
            this.showMySuggest(this.getView());
        } else if ("event_changematching".equals(eventName)) {
            Map eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
            // 搜索目标联系人/人才
            this.getPageCache().put("primaryKey", (String)eventParam.getOrDefault("value", "1"));
        }
    }

    /**
     * Reads eventName and eventArgs back from the operation variables that customEvent set.
     * Nothing happens for a failed operation or for an event name with no branch here.
     */
    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        service.getAppNumFromParam(getView());
        OperationResult operationResult = args.getOperationResult();
        if (operationResult.isSuccess()) {
            FormOperate formOperate = (FormOperate)args.getSource();
            OperateOption operateOption = formOperate.getOption();
            Map<String, String> variables = operateOption.getVariables();
            String eventName = variables.get("eventName");
            String eventArgs = variables.get("eventArgs");
            if ("event_searchscene".equals(eventName)) {
                // 查询搜索场景
                Map eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
                // An empty entity number falls back to the talent search entity. The scene data is
                // pushed to the result control through the client proxy rather than through
                // setData.
                String searchEntityNumber = (String)eventParam.get("searchEntityNumber");
                if (StringUtils.isEmpty(searchEntityNumber)) {
                    searchEntityNumber = "tdcs_talentsearch";
                }
                IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
                HrApiResponse<SearchSceneBo> response =
                    ExtSearchService.querySearchScene(searchEntityNumber, service.getAppNumber());
                proxy.setEntryProperty("tdcstalentsearchresult", "data",
                    service.querySearchScene(this.getPageCache(), response));
            } else if ("event_attention".equals(eventName)) {
                this.getView().showLoading(new LocaleString());
                // The plugin itself is passed, so the service can reach both the view and this
                // plugin while it handles the attention event.
                service.tableAttentionByEmpIds(this, eventArgs, eventName);
                this.getView().hideLoading();
            } else if ("event_cancelattention".equals(eventName)) {
                this.getView().showLoading(new LocaleString());
                service.tableCancelAttention(this.getView(), eventArgs, eventName);
                this.getView().hideLoading();
            } else if ("event_showtalentdetail".equals(eventName)) {
                Map eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
                String employeeIdStr = (String)eventParam.get("employeeid");
                // employeeid must be a numeric string. Long.valueOf throws NumberFormatException
                // for null or non-numeric values.
                Long employeeId = Long.valueOf(employeeIdStr);
                Map<String, Object> customParams = this.getView().getFormShowParameter().getCustomParams();
                Object showDetailObj = customParams.get("showDetail");
                // 入参中传了showDetail时打开指定的表单，否则打开人才视图详情页
                if (Objects.nonNull(showDetailObj)) {
                    String showDetail = showDetailObj + "";
                    logger.info("showDetail:{},employeeId:{}", showDetail, employeeId);
                    // erfileId first holds the employee id and is overwritten with the talent file
                    // id once the record is found. On the not-found return, the employee id stays
                    // in the map.
                    customParams.put("erfileId", employeeId);
                    TalentSearchApplicationService talentSearchApplicationService =
                        new TalentSearchApplicationService();
                    TalentFileDomainService talentFileDomainService = new TalentFileDomainService();
                    // 通过员工ID查询人才档案ID
                    Long talentFileId = talentSearchApplicationService.getTalentFileIdByEmployeeId(employeeId);
                    // The selected properties employee, empposrel and assignment are the ones read
                    // below as "<prop>.id". Any other property read here would not be loaded.
                    DynamicObject talentFile =
                        talentFileDomainService.queryOne("id,employee,empposrel,assignment",
                            new QFilter[] {new QFilter("id", "=", talentFileId)});
                    // 判空直接返回
                    if (talentFile == null) {
                        logger.error(
                            "TalentSearchPlugin#afterDoOperation dynamicObject is null, talentFileId:{}, employeeId:{}",
                            talentFileId, employeeId);
                        this.getView().showErrorNotification(ResManager.loadKDString(
                            "未找到对应的人才档案信息。", "TalentSearchPlugin_15", "tdc-tdcs-formplugin", new Object[0]));
                        return;
                    }
                    logger.info(
                        "TalentSearchPlugin#afterDoOperation dynamicObject query success, talentFileId:{}, employeeId:{}",
                        talentFileId, employeeId);
                    // 设置人才档案id
                    customParams.put("erfileId", talentFileId);
                    // 获取组织关系id
                    customParams.put("empposorgrelId", talentFile.getLong("empposrel.id"));
                    // 任职记录
                    customParams.put("assignmentId", talentFile.getLong("assignment.id"));
                    // 设置人员id
                    customParams.put("employeeId", talentFile.getLong("employee.id"));
                    logger.info("customParams:{}", customParams);
                    FormShowParameter fsp = new FormShowParameter();
                    fsp.setFormId(showDetail);
                    // The map taken from this view's show parameter, now carrying the four ids, is
                    // handed to the new form as its custom parameters.
                    fsp.setCustomParams(customParams);
                    OpenStyle openStyle = new OpenStyle();
                    openStyle.setShowType(ShowType.MainNewTabPage);
                    fsp.setOpenStyle(openStyle);
                    this.getView().showForm(fsp);
                } else {
                    // Without showDetail, the detail view opens only after the configuration and
                    // permission checks in showTalentDetailView.
                    this.showTalentDetailView(this.getView(), employeeId);
                }
            } else if ("event_searchfilterf7".equals(eventName)) {
                Map eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
                this.showSearchF7(eventParam);
            } else if ("event_search".equals(eventName)) {
                // eventArgs is parsed twice: as a raw map for the search criteria, and as a typed
                // SearchPage that search fills and dealShowTable adjusts before it is pushed. The
                // finally block hides the loading mask even when the search throws.
                this.getView().showLoading(new LocaleString());
                try {
                    Map eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
                    IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
                    SearchPage<SearchResultVO> page =
                        JSON.parseObject(eventArgs, new TypeReference<SearchPage<SearchResultVO>>() {});
                    logger.info("TalentSearchPlugin event_search start.");
                    this.service.search(page, eventParam, this.getView());
                    this.service.dealShowTable(page);
                    proxy.setEntryProperty("tdcstalentsearchresult", "data", page);
                } finally {
                    this.getView().hideLoading();
                }
            } else if ("event_showSearchSetting".equals(eventName)) {
                Map eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
                this.showSearchSetting(eventParam);
            } else if ("event_forwardtalentsearchhome".equals(eventName)) {
                // 该事件无需处理
            } else if ("event_forwardtalentsearch".equals(eventName)) {
                // 跳转到搜索结果页
                this.getPageCache().put("searchPageType", "2");
                this.getPageCache().remove("showtype");
                service.setPageCacheExpandFilter(getPageCache(), "2");
                Map eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
                logger.info("TalentSearchPlugin event_forwardtalentsearch start and showTalentSearchFlexPanel.");
                this.showTalentSearchFlexPanel(this.getView(), eventParam);
            } else if ("event_refresh_home".equals(eventName)) {
                this.getView().showLoading(new LocaleString());
                // Refresh only asks the view to update. The panel state comes from the page cache
                // as it stands.
                this.refresh(this.getView());
                this.getView().hideLoading();
            } else if ("event_search_association".equals(eventName)) {
                // 请求联想
                Map<String, Object> eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
                if (!Objects.isNull(eventParam)) {
                    this.showSearchAssociation(eventParam);
                }
            } else if ("event_deletehisrecord".equals(eventName)) {
                // 删除历史记录-点击x
                Map<String, Object> eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
                if (!Objects.isNull(eventParam)) {
                    // 要删除的历史记录
                    String hisRecordText = (String)((Map)((List<?>)eventParam.get("data")).get(0)).get("hisRecordText");
                    // 场景
                    long sceneId = Long.parseLong(String.valueOf(eventParam.get("sceneId")));
                    String searchEntityNumber = String.valueOf(eventParam.get("searchEntityNumber"));
                    // 从检索服务删除
                    ExtSearchService.deleteHisRecord(sceneId, searchEntityNumber, hisRecordText);
                    // After the delete, the history list is queried again and pushed in full, so
                    // the control always shows what the search service now holds.
                    showHisRecords(sceneId, searchEntityNumber);
                }
            } else if ("event_clearhisrecords".equals(eventName)) {
                // 清空历史记录
                Map<String, Object> eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
                if (!Objects.isNull(eventParam)) {
                    // 场景
                    long sceneId = Long.parseLong(String.valueOf(eventParam.get("sceneId")));
                    String searchEntityNumber = String.valueOf(eventParam.get("searchEntityNumber"));
                    // 从检索服务删除
                    ExtSearchService.clearHisRecords(sceneId, searchEntityNumber);
                    // Re-reads and pushes the history after clearing, so the control receives
                    // whatever list the service returns.
                    showHisRecords(sceneId, searchEntityNumber);
                }
            } else if ("event_showhisrecords".equals(eventName)) {
                Map<String, Object> eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
                if (!Objects.isNull(eventParam)) {
                    // 场景
                    long sceneId = Long.parseLong(String.valueOf(eventParam.get("sceneId")));
                    String searchEntityNumber = String.valueOf(eventParam.get("searchEntityNumber"));
                    showHisRecords(sceneId, searchEntityNumber);
                }
            } else if ("saveScheme".equals(eventName)) {
                saveScheme(eventArgs, eventName);
            } else if ("deleteScheme".equals(eventName)) {
                // The payload is cached because the confirm callback carries only its id.
                // confirmCallBack reads the cached payload and removes it.
                getPageCache().put("deleteSchemeData", eventArgs);
                Map<String, Object> eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
                // schemeNameId must be a string in the JSON; the cast and parseLong fail
                // otherwise. The existence check runs before the confirm box, so a scheme already
                // deleted gets a tip instead.
                long schemeNameId = Long.parseLong((String)eventParam.get("schemeNameId"));
                boolean exists = SearchFilterSchemeQueryHelper.isExists(schemeNameId);
                if (!exists) {
                    this.getView()
                            .showTipNotification(ResManager.loadKDString("该过滤方案已删除，请刷新页面。", "TalentSearchPlugin_9",
                                    "tdc-tdcs-formplugin", new Object[0]));
                } else {
                    this.getView().showConfirm(
                            ResManager.loadKDString("操作成功后，该过滤方案将被删除且不可撤回，确认继续？", "TalentSearchPlugin_6",
                                    "tdc-tdcs-formplugin", new Object[0]),
                            MessageBoxOptions.OKCancel, new ConfirmCallBackListener("deleteScheme", this));
                }
            }
        }
    }

    /**
     * 保存过滤方案
     *
     * @param eventArgs
     */
    private void saveScheme(String eventArgs, String eventName) {
        String saveTip = ResManager.loadKDString("保存成功。", "TalentSearchPlugin_10", "tdc-tdcs-formplugin", new Object[0]);
        boolean saved = false;
        try {
            Map<String, Object> eventParam = SerializationUtils.fromJsonString(eventArgs, Map.class);
            Object schemeNameId = eventParam.get("schemeNameId");

            // 获取过滤方案条件
            List<Map<String, Object>> schemeSelectedFilter = new ArrayList<>();
            // A non-empty grouped list takes priority, and the flat schemeSelectedFilter is then
            // ignored. A group without filterConditionList passes null to addAll, which throws
            // NullPointerException.
            List<Map<String, Object>> schemeGroupSelectedFilter = (List<Map<String, Object>>) eventParam.get("schemeGroupSelectedFilter");
            if (CollectionUtils.isNotEmpty(schemeGroupSelectedFilter)) {
                for (Map<String, Object> groupSelectedFilter : schemeGroupSelectedFilter) {
                    List<Map<String, Object>> selectedFilterList = (List<Map<String, Object>>) groupSelectedFilter.get("filterConditionList");
                    schemeSelectedFilter.addAll(selectedFilterList);
                }
            } else {
                List<Map<String, Object>> flatSelectedFilter = (List<Map<String, Object>>) eventParam.get("schemeSelectedFilter");
                if (CollectionUtils.isNotEmpty(flatSelectedFilter)) {
                    schemeSelectedFilter.addAll(flatSelectedFilter);
                }
            }

            // 移除选择了“全部”（0）的条件
            schemeSelectedFilter.removeIf(item -> "0".equals(((Map<String, Object>) ((List<?>) item.get("selected")).get(0)).get("id")));

            // 移除数值、日期类型中选择自定义（-1）但未填写完整区间的条件
            schemeSelectedFilter.removeIf(item ->
                    "3".equals(item.get("type"))
                            && ("number".equals(item.get("filedType")) || "datetime".equals(item.get("filedType")))
                            && "-1".equals(((Map<String, Object>) ((List<?>) item.get("selected")).get(0)).get("id"))
                            && (HRStringUtils.isEmpty((String) ((Map<String, Object>) ((List<?>) item.get("selected")).get(0)).getOrDefault("small", ""))
                                || HRStringUtils.isEmpty((String) ((Map<String, Object>) ((List<?>) item.get("selected")).get(0)).getOrDefault("large", ""))
                            )
            );

            // 方案条件的校验，如果为空，则返回提示
            if (HRCollUtil.isEmpty(schemeSelectedFilter)) {
                saveTip = ResManager.loadKDString("请至少添加一个过滤项条件。", "TalentSearchPlugin_3", "tdc-tdcs-formplugin", new Object[0]);
                this.getView().showTipNotification(saveTip);
                return;
            }

            // 方案名称的校验，如果为空，则返回提示
            String schemeName = (String) eventParam.getOrDefault("schemeName", "");
            if (HRStringUtils.isEmpty(schemeName)) {
                saveTip = ResManager.loadKDString("请填写“方案名称”。", "TalentSearchPlugin_4", "tdc-tdcs-formplugin", new Object[0]);
                this.getView().showTipNotification(saveTip);
                return;
            }

            // 方案名称长度的校验
            if (schemeName.length() > 100) {
                saveTip = ResManager.loadKDString("过滤方案名称不能超过100字符。", "TalentSearchPlugin_11", "tdc-tdcs-formplugin", new Object[0]);
                this.getView().showTipNotification(saveTip);
                return;
            }

            // 方案条件值长度的校验
            List<Map<String, Object>> schemeFilters = schemeSelectedFilter.stream()
                    .filter(item -> "string".equals(item.get("filedType")) && String.valueOf(((Map<String, Object>) ((List<?>) item.get("selected")).get(0)).getOrDefault("value", "")).length() > 255)
                    .collect(Collectors.toList());
            if (HRCollUtil.isNotEmpty(schemeFilters)) {
                String[] displayNames = schemeFilters.stream().map(item -> "\"" + item.get("displayName") + "\"").toArray(String[]::new);
                String displayNameText = HRStringUtils.arrayToString(displayNames, "、");
                saveTip = ResManager.loadKDString("{0}不能超过255字符。", "TalentSearchPlugin_12", "tdc-tdcs-formplugin", displayNameText);
                this.getView().showTipNotification(saveTip);
                return;
            }

            // 获取场景id
            long sceneId = Long.parseLong((String) eventParam.get("sceneId"));

            // 检索方案是否已存在
            Long schemeId = Objects.isNull(schemeNameId) ? null : Long.parseLong((String) schemeNameId);
            boolean isExists = SearchFilterSchemeQueryHelper.isExists(schemeId, sceneId, RequestContext.get().getCurrUserId(), schemeName);
            Map<String, Object> data = new HashMap<>();
            if (isExists) {
                saveTip = ResManager.loadKDString("该过滤方案名称已存在，请重新输入。", "TalentSearchPlugin_5", "tdc-tdcs-formplugin", new Object[0]);
                this.getView().showTipNotification(saveTip);
                return;
            }

            // 方案条件项的校验，如果被删除，则返回提示。
            Map<String, String> fieldNameMapping = schemeSelectedFilter.stream().collect(Collectors.toMap(item -> (String) item.get("number"), item -> (String) item.get("displayName"), (v1, v2) -> v1));
            HrApiResponse<SearchSceneBo> searchScene = ExtSearchService.querySearchScene(sceneId);
            List<SearchFilterBo> searchFilterList = searchScene.getData().getSearchFilterList();
            List<String> currFields = searchFilterList.stream().map(SearchFilterBo::getFieldAlias).collect(Collectors.toList());
            // Fields whose number is no longer among the scene's aliases are reported. For
            // example, saved fields a and b against current aliases [a] give the display name of
            // b. Two missing fields are rendered as “【A】”、“【B】”.
            List<String> deletedItemList = fieldNameMapping.keySet().stream()
                    .filter(fieldNumber -> !currFields.contains(fieldNumber))
                    .map(fieldNameMapping::get)
                    .collect(Collectors.toList());
            if (HRCollUtil.isNotEmpty(deletedItemList)) {
                StringBuilder strBuilder = new StringBuilder();
                for (int i = 0; i < deletedItemList.size(); i++) {
                    strBuilder.append("“【").append(deletedItemList.get(i)).append("】”");
                    // The separator goes only between items. For a size of 3 it follows indexes 0
                    // and 1 and never the last one.
                    if (deletedItemList.size() > 1 && i < deletedItemList.size() - 1) {
                        strBuilder.append("、");
                    }
                }
                // 存在已删除项则提示
                saveTip = ResManager.loadKDString("{0}在“搜索场景-二次过滤条件”中已被删除，请刷新人才搜索页面已获取最新搜索场景配置。", "TalentSearchPlugin_7", "tdc-tdcs-formplugin", strBuilder.toString());
                this.getView().showTipNotification(saveTip);
                return;
            }

            // 检索方案存到DB
            long saveSchemeId = this.service.saveScheme(schemeId, sceneId, schemeName, SerializationUtils.toJsonString(schemeSelectedFilter));
            saved = true;
            this.getView().showSuccessNotification(saveTip);
            CustomControl resultCustomControl = (CustomControl) getControl("tdcstalentsearchresult");
            // 保存成功并刷新我的方案数据
            data.put("eventName", "updateScheme");
            data.put("verification", true);
            data.put("schemeNameId", String.valueOf(saveSchemeId));
            List<Map<String, Object>> myFilterSchemes = SearchFilterSchemeQueryHelper.getMyFilterSchemes(sceneId, RequestContext.get().getCurrUserId());
            data.put("schemeList", myFilterSchemes);
            // 1-新增；2-删除；3-更新
            if (!Objects.isNull(schemeId) && schemeId == saveSchemeId) {
                data.put("updateType", "3");
            } else {
                data.put("updateType", "1");
            }
            // Looks up the saved scheme in the refreshed list by its id as a string. The result is
            // null when the list does not contain it.
            Map<String, Object> updateScheme = myFilterSchemes.stream().filter(item -> String.valueOf(saveSchemeId).equals(item.get("schemeNameId"))).findFirst().orElse(null);
            data.put("updateScheme", updateScheme);
            resultCustomControl.setData(data);
        } finally {
            // 保存成功时记录日志
            if (saved) {
                TalentSearchLogApplicationService.recordOpLogWithNoOp(this.getView(), eventName, new MultiLangEnumBridge("保存", "TalentSearchPlugin_14", "tdc-tdcs-formplugin"),
                    new MultiLangEnumBridge("保存成功。","TalentSearchPlugin_10", "tdc-tdcs-formplugin"));
            }
        }

    }

    /**
     * 联想
     *
     * @param eventParam
     */
    private void showSearchAssociation(Map<String, Object> eventParam) {
        // 构建查询参数
        LabelValCompParam labelValCompParam = this.service.buildLabelValCompParam(eventParam);
        String searchControlKey = getSearchControlKey();
        // 获取跳转结果页的控件
        CustomControl searchControl = (CustomControl)this.getView().getControl(searchControlKey);
        Map<String, Object> sendData = Maps.newHashMap();
        sendData.put("code", 200);
        sendData.put("success", Boolean.TRUE);
        sendData.put("eventName", "event_search_association"); // 事件名称
        sendData.put("eventStatus", "init");
        sendData.put("times", System.currentTimeMillis());
        HrApiResponse<List<LabelValCompResp>> searchAnnotation = ExtSearchService.searchAnnotation(labelValCompParam);
        List<Map<String, Object>> dataList = this.service.buildAnnotationData(searchAnnotation);
        sendData.put("data", dataList);
        searchControl.setData(sendData);
    }

    /**
     * 展示历史记录
     *
     * @param sceneId
     * @param searchEntityNumber
     */
    private void showHisRecords(long sceneId, String searchEntityNumber) {
        // 获取跳转结果页的控件
        String searchControlKey = getSearchControlKey();
        CustomControl searchControl = (CustomControl)this.getView().getControl(searchControlKey);
        Map<String, Object> sendData = Maps.newHashMap();
        sendData.put("code", 200);
        sendData.put("success", Boolean.TRUE);
        sendData.put("eventName", "event_showhisrecords"); // 事件名称
        sendData.put("eventStatus", "init");
        sendData.put("times", System.currentTimeMillis());
        // 根据场景查询历史记录
        HrApiResponse<List<String>> hisRecords = ExtSearchService.getHisRecords(sceneId, searchEntityNumber);
        List<Map<String, Object>> dataList = this.service.buildHisRecordData(hisRecords);
        sendData.put("data", dataList);
        searchControl.setData(sendData);
    }

    /**
     * 获取当前页面的搜索控件key
     * @return
     */
    private String getSearchControlKey() {
        String searchPageType = this.getPageCache().get("searchPageType");
        String searchControlKey = "";
        if ("1".equals(searchPageType)) {
            searchControlKey = "tdcsTalentSearchHome";
        } else if ("2".equals(searchPageType)) {
            searchControlKey = "tdcsTalentSearchResult";
        } else {
            searchControlKey = "tdcsTalentSearchHome";
        }
        return searchControlKey;
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
        super.closedCallBack(closedCallBackEvent);
        Object returnData = closedCallBackEvent.getReturnData();
        String actionId = closedCallBackEvent.getActionId();
        if (returnData == null) {
            if (actionId.equals("event_searchfilterf7")) {
                // 取消后置空表格当前F7过滤项
                CustomControl controlSearchResult =
                    (CustomControl)this.getView().getControl("tdcstalentsearchresult");
                Map<String, Object> data = new HashMap<String, Object>();
                data.put("fieldAlias", this.getPageCache().get("filterFieldAlias"));
                data.put("eventKey", "searchfilterf7");
                controlSearchResult.setData(data);
            }
            return;
        }
        // The settings are cached so that showSearchSetting, beforeBindData and
        // showTalentSearchFlexPanel apply them later. The current control also gets them at once
        // as a search_setting event.
        if (actionId.equals("tdcs_searchsetting")) {
            Map<String, Object> result = (Map<String, Object>)returnData;
            // 关闭搜索设置界面，控制结果页显示搜索设置的信息
            this.getPageCache().put("defCategory", (String)result.get("defCategory"));
            this.getPageCache().put("defSearchKeyLogic", (String)result.get("defSearchKeyLogic"));
            String searchControlKey = getSearchControlKey();
            CustomControl searchControl = (CustomControl)this.getView().getControl(searchControlKey);
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("data", result);
            data.put("eventName", "search_setting");
            searchControl.setData(data);
            this.getView().showSuccessNotification(ResManager.loadKDString("设置成功。", "TalentSearchPlugin_1", "tdc-tdcs-formplugin", new Object[0]));
        } else if (actionId.equals("event_searchfilterf7")) {
            // 搜索结果页F7过滤项
            CustomControl controlSearchResult =
                (CustomControl)this.getView().getControl("tdcstalentsearchresult");
            // selectedRows.get(0) requires at least one selected row, because an empty collection throws
            // IndexOutOfBoundsException. The cached filterFieldAlias tells the control which
            // filter the ids belong to.
            ListSelectedRowCollection selectedRows = (ListSelectedRowCollection)returnData;
            List<String> idList =
                selectedRows.stream().map(row -> row.getPrimaryKeyValue().toString()).collect(Collectors.toList());
            Map<String, Object> data = new HashMap<String, Object>();
            data.put("data", idList);
            data.put("fieldAlias", this.getPageCache().get("filterFieldAlias"));
            data.put("eventKey", "searchfilterf7");
            Map<String, String> nameMap;
            String entryEntityKey = selectedRows.get(0).getEntryEntityKey();
            // Rows from the label-value entry get their display names from ExtSearchService. Other
            // rows use their own names, and a repeated primary key keeps its first name.
            if (HRStringUtils.isNotEmpty(entryEntityKey) && "entryentitylabelvalue".equals(entryEntityKey)) {
                // 处理标签
                nameMap = ExtSearchService.getLabelValue(selectedRows.getPrimaryKeyValues());
            } else {
                nameMap = selectedRows.stream().collect(Collectors.toMap(row -> row.getPrimaryKeyValue().toString(),
                    ListSelectedRow::getName, (v1, v2) -> v1));
            }
            data.put("filterName", nameMap);
            controlSearchResult.setData(data);
        } else if (actionId.equals("event_attention")) {
            // 关注回调
            Map<String, Object> result = (Map<String, Object>)returnData;
            // The attention form returns the employee list and the original event arguments. Both
            // go to the service, which updates the result page data.
            List<Long> employeeList = (List<Long>)result.get("employeeList");
            this.service.setSearchFowareData(getView(), actionId, (String)result.get("attentionEventArgs"), employeeList);
        }

    }

    /**
     * 打开搜索过滤项的F7选择界面
     *
     * @param eventParam
     */
    private void showSearchF7(Map eventParam) {
        String searchEntityNumber = (String)eventParam.get("searchEntityNumber");
        String sceneId = (String)eventParam.get("sceneId");
        String searchObjId = (String)eventParam.get("searchObjId");
        if (StringUtils.isEmpty(searchEntityNumber)) {
            searchEntityNumber = "tdcs_talentsearch";
        }
        String fieldAlias = (String)eventParam.get("fieldAlias");
        String realEntityNumber = (String)eventParam.get("realEntityNumber");
        // 前端选择界面勾选的过滤项
        List<String> idList = (List<String>)eventParam.get("idList");
        // 标签类型的过滤项使用标签值F7
        String fieldType = (String)eventParam.get("filedType");
        if (HRStringUtils.isNotEmpty(fieldType) && fieldType.equals(FilterFieldTypeEnum.LABEL.getValue())) {
            ListShowParameter showParameter = SearchServiceHelper.getLabelValueF7ShowForm(fieldAlias, Long.valueOf(searchObjId));
            showMoreForm(fieldAlias, showParameter, idList);
        }else {
            ListShowParameter showParameter =
                ShowFormHelper.createShowListForm(realEntityNumber, true, 0, true);
            // 获取F7的权限过滤
            HrApiResponse<QFilter> filter =
                this.service.getPermQFilters(Long.valueOf(sceneId), fieldAlias, searchEntityNumber, service.getAppNumber());
            ListFilterParameter listFilterParameter = showParameter.getListFilterParameter();
            if (filter.getData() != null) {
                listFilterParameter.setFilter(filter.getData());
                logger.info("realEntityNumber:{},getPermQFilters:{}", realEntityNumber, filter.getData());
            }
            // These custom params go on this view's own show parameter. cacheFormShowParameter
            // stores them, so they stay in effect for later requests of the view.
            this.getView().getFormShowParameter().setCustomParam("customHREntityNumber", "tdcs_talentsearch");
            // 组织类F7设置上级属性
            if (fieldAlias.contains("hrpi_empposorgrel.adminorg")) {
                this.getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "hrpi_empposorgrel.adminorg");
            } else if (fieldAlias.contains("hrpi_empposorgrel.company")) {
                this.getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "hrpi_empposorgrel.company");
            } else if (fieldAlias.contains("hrpi_empposorgrel.position")) {
                this.getView().getFormShowParameter().setCustomParam("custom_parent_f7_prop", "hrpi_empposorgrel.position.adminorg");
            } else {
                this.getView().getFormShowParameter().getCustomParams().remove("custom_parent_f7_prop");
            }
            this.getView().getFormShowParameter().setCustomParam("customHRPermItemId", "47150e89000000ac");
            this.getView().cacheFormShowParameter();
            showMoreForm(fieldAlias, showParameter, idList);
        }
    }

    /**
     * 显示f7的明细列表
     * @param fieldAlias
     * @param showParameter
     * @param idList
     */
    private void showMoreForm(String fieldAlias, ListShowParameter showParameter, List<String> idList) {
        // 初始化过滤项
        if (!CollectionUtils.isEmpty(idList)) {
            showParameter.setSelectedRows(idList.toArray());
        }
        showParameter.setCloseCallBack(new CloseCallBack(this, "event_searchfilterf7"));
        this.getPageCache().put("filterFieldAlias", fieldAlias);
        this.getView().showForm(showParameter);
    }

    /**
     * 显示人才检索入口表单页面
     */
    @Deprecated
    private void showTalentSearchForm(IFormView view) {
        // Opens the home form in view status as a new main tab, then closes this view.
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tdcs_talentsearchhome");
        showParameter.setStatus(OperationStatus.VIEW);
        showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        view.showForm(showParameter);
        this.getView().close();
    }

    /**
     * 刷新视图
     */
    private void refresh(IFormView view) {
        // Delegates to updateView. Which panel shows still depends on the cached page type.
        view.updateView();
    }

    /**
     * 显示人才视图详情页面
     */
    private void showTalentDetailView(IFormView view, Long employeeId) {
        // 记录查看详情埋点
        SearchBuryPointService.viewDetail(employeeId, view);
        // 是否有人才视图权限
        Boolean hasTalentFilePermission = Boolean.FALSE;
        // 人才肖像的查询结果
        HRMServiceResult result = null;
        logger.info("showTalentDetailView empId ={} start", employeeId);
        // 获取人才配置项参数
        List<String> configParam = this.commCfgParamService.getTalentDetailViewConfigParam();
        if (configParam != null && configParam.size() > 0) {
            logger.info("showTalentDetailView empId ={} configParm={}", employeeId, configParam);
            // 是否人才配置项中包含人才视图
            if (configParam.contains("1")) {
                // 检查人才视图/专项信息权限
                hasTalentFilePermission = this.service.hasOpenTalentFilePerm(employeeId);
                logger.info("showTalentDetailView empId ={} hasOpenTalentFilePerm={}", employeeId,
                    hasTalentFilePermission);
                // 无权限
                if (!hasTalentFilePermission) {
                    // Removes the element "1" from the list the config service returned. The
                    // remaining entries are passed to the detail form as its views.
                    configParam.remove("1");
                }
            }
            // 是否人才配置项中包含人才肖像
            if (configParam.contains("2")) {
                // 检查人才肖像权限
                result = this.service.getTalentPortraitForm(employeeId);
                logger.info("showTalentDetailView empId ={} result msg={}", employeeId, result.getMessage());
                // 无权限
                if (!result.isSuccess()) {
                    configParam.remove("2");
                }
            }
            // result stays null when "2" is not configured; then noViewPermitted is true when the talent
            // view was the only view and is not permitted.
            Boolean noViewPermitted = !hasTalentFilePermission && (result == null ? configParam.isEmpty() : !result.isSuccess());
            // 视图和肖像都没权限，提示无权限
            if (noViewPermitted) {
                if (result != null) {
                    this.getView().showErrorNotification(result.getMessage());
                } else {
                    this.getView().showErrorNotification(ResManager.loadKDString("无“人才视图”查看权限。", "TalentSearchPlugin_18", "tdc-tdcs-formplugin", new Object[0]));
                }
                return;
            }

            // 有其中任意一个成功即可
            if (configParam != null && configParam.size() > 0) {
                String name = this.service.getEmployeeNameById(employeeId);
                FormShowParameter showParameter = new FormShowParameter();
                Map<String, Object> param = new HashMap<>();
                param.put("talentDetailView_employeeId", employeeId);
                // 可展示的视图
                param.put("talentDetailView_views", JSON.toJSONString(configParam));
                showParameter.setCustomParams(param);
                if (StringUtils.isNotEmpty(name)) {
                    // The caption is the configured form caption, a hyphen and the employee's
                    // name, for example "<caption>-<name>". It is skipped when the name is empty.
                    String caption = FormMetadataCache.getFormConfig("tdcs_talentdetailview")
                        .getCaption().getLocaleValue()
                        + "-" + name;
                    showParameter.setCaption(caption);
                }
                showParameter.setFormId("tdcs_talentdetailview");
                // The page id combines this page's id and the employee id. Opening the same
                // employee again from this page uses the same page id.
                String pageId =
                    String.valueOf(this.getView().getPageId() + "|" + String.valueOf(employeeId));
                showParameter.setPageId(pageId);
                showParameter.setStatus(OperationStatus.VIEW);
                showParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
                view.showForm(showParameter);
            }
        }

    }

    /**
     * 类型转化
     *
     * @param employeeList
     * @return
     */
    private List<Long> convertLong(List<String> employeeList) {
        return employeeList.stream().map(item -> Long.valueOf(item)).collect(Collectors.toList());
    }

    /**
     * 将场景首页切换到我的关注界面
     */
    private void showMyAttentionForm(IFormView view) {
        this.getPageCache().put("showtype", "0"); // 默认显示我的全部，0为显示关注
        Map eventParam = new HashMap<>(16);
        eventParam.put("homeToMyAttention", "true");
        this.showTalentSearchFlexPanel(this.getView(), eventParam);
    }

    /**
     * 从后台显示人才搜索的界面，需要重新加载场景
     */
    private void showTalentSearchFlexPanel(IFormView view, Map eventParam) {
        CustomControl controlSearchResult =
            (CustomControl)this.getView().getControl("tdcstalentsearchresult");
        HrApiResponse<SearchSceneBo> response =
            ExtSearchService.querySearchScene("tdcs_talentsearch", service.getAppNumber());
        Map<String, Object> data = this.service.querySearchScene(this.getPageCache(), response);
        logger.info("TalentSearchPlugin showTalentSearchFlexPanel start.");
        if (!data.get("code").equals("200")) {
            controlSearchResult.setData(data);
        } else {
            this.getPageCache().put("searchPageType", "2");
            this.getView().setVisible(false, new String[] {"flexpanelhome"});
            this.getView().setVisible(true, new String[] {"flexpanelsearch"});
            // The scene is cached in serialized form here. It is cached again after sceneVersion
            // may have changed, but only when eventParam is present.
            this.getView().getPageCache().put("searchSceneBo", SerializationUtils.toJsonString(data.get("data")));
            
            SearchSceneVo searchSceneVo = (SearchSceneVo)data.get("data");
            String defCategory = this.getPageCache().get("defCategory");
            if (HRStringUtils.isNotEmpty(defCategory)) {
                // 设置默认搜索类型
                searchSceneVo.setDefCategory(defCategory);
                // 设置默认查询关系
                searchSceneVo.setDefSearchKeyLogic(this.getPageCache().get("defSearchKeyLogic"));
            }
            // 设置已保存的过滤方案
            List<Map<String, Object>> myFilterSchemes =
                    SearchFilterSchemeQueryHelper.getMyFilterSchemes(Long.parseLong(searchSceneVo.getSceneId()), RequestContext.get().getCurrUserId());
            // 过滤方案分组处理
            service.categoryMyGroupFilterSchemes(response.getData(), myFilterSchemes);
            searchSceneVo.setSchemeList(myFilterSchemes);

            
            String primaryKey = view.getPageCache().get("primaryKey");
            if (HRStringUtils.isEmpty(primaryKey)) {
                primaryKey = "1";
            }
            data.put("primaryKey", primaryKey);
            // A null eventParam comes from entry points without search input: the no-home path,
            // the second-page rebind and advanced search. Search text, target type and header
            // filters start empty, and the tab is "all".
            if (Objects.isNull(eventParam)) {
                // 搜索框内容
                data.put("inputName", "");
                // 搜索目标类型
                data.put("searchTargetType", "");
                // 表头的筛选信息
                data.put("searchRangFieldList", new ArrayList<SearchRangeFiledVo>());
                // 我的关注 还是我的全部的状态显示
                data.put("showTap", "all"); // all:全部 myattention:我的关注
                data.put("showTableIcon", this.commCfgParamService.isShowListIcon());
                logger.info("TalentSearchPlugin showTalentSearchFlexPanel jumpSearch.");
                jumpSearch(data, searchSceneVo);
                IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
                proxy.setEntryProperty("tdcstalentsearchresult", "data", data);
            } else {
                // homeToMyAttention不为空时说明是从首页进入我的关注
                String homeToMyAttention = (String)eventParam.get("homeToMyAttention");
                // 主页搜索框的值，默认类型是人才
                if (HRStringUtils.isNotEmpty(homeToMyAttention)) {
                    primaryKey = "1";
                    data.put("primaryKey", primaryKey);
                    data.put("inputName", "");
                } else {
                    String valueName = (String)eventParam.get("value");
                    data.put("inputName", valueName);
                }
                // 场景版本
                String sceneVersion = (String)eventParam.get("sceneVersion");
                // The scene version is taken from the event only when one is supplied.
                if (HRStringUtils.isNotEmpty(sceneVersion)) {
                    searchSceneVo.setSceneVersion(sceneVersion);
                }

                // 获取我的关注/我的全部的状态
                String showtype = this.getPageCache().get("showtype");
                this.getView().getPageCache().put("searchSceneBo", SerializationUtils.toJsonString(searchSceneVo));
                // 搜索目标类型
                String searchTargetType = (String)eventParam.get("searchTargetType");
                // 表头的筛选信息
                List<SearchRangeFiledVo> searchRangFieldList = (List<SearchRangeFiledVo>)eventParam.get("searchRangFieldList");
                logger.info("TalentSearchPlugin showTalentSearchFlexPanel deal.");
                // A failing code here throws KDBizException with the service's errorMessage, which
                // aborts the current request.
                if (EnumResponseCode.SUCCESS.getCode().equals(data.get("code"))) {
                    // 历史记录
                    String hisRecordText = (String)eventParam.get("hisRecordText");
                    // History and association fields are passed through only when their text is
                    // non-empty. The paired id, alias and label property are copied along with
                    // them.
                    if (HRStringUtils.isNotEmpty(hisRecordText)) {
                        data.put("hisRecordId", eventParam.get("hisRecordId"));
                        data.put("hisRecordText", hisRecordText);
                    }
                    // 联想
                    String associationText = (String)eventParam.get("associationText");
                    if (HRStringUtils.isNotEmpty(associationText)) {
                        data.put("associationId", eventParam.get("associationId"));
                        data.put("associationText", associationText);
                        data.put("fieldAlias", eventParam.get("fieldAlias"));
                        data.put("labelFilterProp", eventParam.get("labelFilterProp"));
                    }
                    data.put("searchTargetType", searchTargetType);
                    data.put("searchRangFieldList", searchRangFieldList);
                    data.put("showTap", getShowType(showtype));
                    data.put("showTableIcon", this.commCfgParamService.isShowListIcon());
                    IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
                    this.jumpSearch(data, searchSceneVo);
                    proxy.setEntryProperty("tdcstalentsearchresult", "data", data);
                    logger.info("TalentSearchPlugin showTalentSearchFlexPanel end.");
                } else {
                    throw new KDBizException((String)data.get("errorMessage"));
                }
            }
        }
    }

    /**
     * 判定是否需要直接搜索
     *
     * @param data
     * @param searchSceneVo
     */
    private void jumpSearch(Map<String, Object> data, SearchSceneVo searchSceneVo) {
        String isOnlyForwardResult = this.getPageCache().get("isOnlyForwardResult");
        if (HRStringUtils.isNotEmpty(isOnlyForwardResult)) {
            data.put("isOnlyForwardResult", true);
            this.getPageCache().remove("isOnlyForwardResult");

            SearchPage<SmartSearchResp> searchPage = new SearchPage<>();
            // 场景与搜索对象
            Long sceneId = Long.parseLong(searchSceneVo.getSceneId());
            Long searchObjId = Long.parseLong(searchSceneVo.getSearchObjId());
            // 默认搜索类型
            SearchCategoryEnum category =
                    SearchCategoryEnum.PHRASE_SEARCH.getValue().equals(searchSceneVo.getDefCategory())
                            ? SearchCategoryEnum.PHRASE_SEARCH
                            : SearchCategoryEnum.WORD_SEG_SEARCH;
            SearchParam searchParam = new SearchParam(sceneId, searchObjId, category, SearchKeyLogicEnum.OR);
            searchParam.setPermCtlDymNum("tdcs_talentsearch");
            searchParam.setPermCtlAppNum(service.getAppNumber());
            // 查询我的关注
            searchParam.setSearchContent("");
            searchPage.setSearchParam(searchParam);
            QFilter[] qFilters = service.setUserQfilter(searchPage.getqFilters());
            long attentionNumber = 0;
            if (HRArrayUtils.isNotEmpty(qFilters)) {
                searchPage.setqFilters(qFilters);
                // start and pagerows are the defaults of a new SearchPage. Only getTotalHits of
                // the response is used, and a null data part would throw.
                HrApiResponse<SmartSearchResp> myAttentionResponse = ExtSearchService.search(searchPage.getSearchParam(),
                        searchPage.getSearchField(), searchPage.getqFilters(),
                        "<span class='highLight' style='color: red'>",
                        "</span>", searchPage.getStart(), searchPage.getPagerows());
                attentionNumber = myAttentionResponse.getData().getTotalHits();
            }
            data.put("attentionnumber", attentionNumber);
        } else {
            data.put("isOnlyForwardResult", false);
        }
    }

    /**
     * 设置搜索设置界面
     */
    private void showSearchSetting(Map eventParam) {
        // 获取搜索类型
        String defCategory = (String)eventParam.get("defCategory");
        // 获取搜索关系
        String defSearchKeyLogic = (String)eventParam.get("defSearchKeyLogic");
        if (HRStringUtils.isNotEmpty(this.getPageCache().get("defCategory"))) {
            // 优先使用页面缓存中的设置
            defCategory = this.getPageCache().get("defCategory");
            defSearchKeyLogic = this.getPageCache().get("defSearchKeyLogic");
        }
        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("tdcs_searchsetting");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.setCustomParam("defCategory", defCategory);
        showParameter.setCustomParam("defSearchKeyLogic", defSearchKeyLogic);
        showParameter.setCloseCallBack(new CloseCallBack(this, "tdcs_searchsetting"));
        this.getView().showForm(showParameter);
    }

    /**
     * "0", the value set by showMyAttentionForm, or any other non-empty value maps to
     * "myattention". Null or empty maps to "all".
     */
    private String getShowType(String showtype) {
        if (HRStringUtils.isNotEmpty(showtype)) {
            return "myattention";
        }
        return "all";
    }

    /**
     * 初始化我的关注面板
     */
    private void initMyAttentionPanel(Map<String, Object> statisticData) {
        this.getView().setVisible(false, new String[] {FLEXPANELLABEL, FLEXPANELHIGHFREGUENT});
        Label attentionNumberLabel = (Label)this.getControl(ATTENTIONNUMBER);
        Long total = (Long)statisticData.get("total");
        attentionNumberLabel.setText(ResManager.loadKDString("%s人", "TalentSearchPlugin_16", "tdc-tdcs-formplugin", new Object[] {total}));
        Boolean visibleFlag = (total != null && total > 0) ? Boolean.TRUE : Boolean.FALSE;
        logger.info("visibleFlag->{}", visibleFlag);
        this.getView().setVisible(visibleFlag, new String[] {FLEXPANELMYATTENTION});

    }

    /**
     * 构建维度标签区域Flexpanel
     * 
     * @param dimList 维度标签列表
     * @return 人才画像维度标签区域Flexpanel
     */
    public FlexPanelAp createDimLabelFlexPanelAp(List<String> dimList) {
        if (dimList != null && dimList.size() > 0) {
            FlexPanelAp labelPanelAp = new FlexPanelAp();
            labelPanelAp.setKey(FLEXPANELLABEL);
            for (String name : dimList) {
                LabelAp label = createDimLabel(ID.genStringId(), name);
                labelPanelAp.getItems().add(label);
            }
            return labelPanelAp;
        }
        return null;
    }

    /**
     * 维度标签构建。
     *
     * @param key 标签 的id
     * @param name 标签内容
     * @return 人才肖像维度的标签
     */
    public LabelAp createDimLabel(String key, String name) {
        // Not clickable, wraps text, and uses a grey 12px font with an 8px top and 20px right
        // margin.
        LabelAp labelAp = new LabelAp();
        labelAp.setKey(key);
        labelAp.setName(new LocaleString("\"" + name + "\""));
        labelAp.setForeColor("#666666");
        labelAp.setFontSize(12);
        Style style = new Style();
        Margin margin = new Margin();
        margin.setTop("8px");
        margin.setLeft("0px");
        margin.setRight("20px");
        style.setMargin(margin);
        labelAp.setStyle(style);
        labelAp.setAutoTextWrap(true);
        labelAp.setClickable(false);
        return labelAp;
    }

    /**
     * 构建高频标签区域Flexpanel
     * 
     * @param list 标签列表
     * @return 高频标签区域Flexpanel
     */
    public FlexPanelAp createLabelFlexPanelAp(List<Map<String, Object>> list) {
        // Returns null for a null or empty list. The panel key is generated, the first item is the
        // title "高频标签：", and then one label follows per row using its "description" value.
        if (list != null && list.size() > 0) {
            FlexPanelAp labelPanelAp = new FlexPanelAp();
            labelPanelAp.setKey(ID.genStringId());

            String title = ResManager.loadKDString("高频标签", "TalentSearchPlugin_17", "tdc-tdcs-formplugin", new Object[0]);
            title = title + "：";
            LabelAp highFrequentLabel = createLabelTitle(ID.genStringId(), title);
            labelPanelAp.getItems().add(highFrequentLabel);
            for (Map<String, Object> row : list) {
                String name = (String)row.get("description");
                LabelAp label = createLabel(ID.genStringId(), name);
                labelPanelAp.getItems().add(label);
            }
            return labelPanelAp;
        }
        return null;
    }
    
    /**
     * 标签标题构建。
     *
     * @param key 标签 的id
     * @param name 标签内容
     * @return 标题标签
     */
    public LabelAp createLabelTitle(String key, String name) {
        // The title uses a lighter 14px font than the tag labels and has no background or padding.
        LabelAp labelAp = new LabelAp();
        labelAp.setKey(key);
        labelAp.setName(new LocaleString(name));
        labelAp.setForeColor("#999999");
        labelAp.setFontSize(14);
        Style style = new Style();
        Margin margin = new Margin();
        margin.setTop("8px");
        margin.setRight("8px");
        style.setMargin(margin);
        labelAp.setStyle(style);
        labelAp.setClickable(false);
        return labelAp;
    }

    /**
     * 标签构建。
     *
     * @param key 标签 的id
     * @param name 标签内容
     * @return 标签
     */
    public LabelAp createLabel(String key, String name) {
        // The tag has a tinted background and 8px/2px padding, which sets it apart from the title
        // label.
        LabelAp labelAp = new LabelAp();
        labelAp.setKey(key);
        labelAp.setName(new LocaleString(name));
        labelAp.setForeColor("#666666");
        labelAp.setBackColor("rgba(102,102,102,0.08)");
        labelAp.setFontSize(12);
        Style style = new Style();
        Margin margin = new Margin();
        margin.setTop("8px");
        margin.setRight("8px");
        style.setMargin(margin);
        Padding padding = new Padding();
        padding.setLeft("8px");
        padding.setRight("8px");
        padding.setTop("2px");
        padding.setBottom("2px");
        style.setPadding(padding);
        labelAp.setStyle(style);
        labelAp.setClickable(false);
        return labelAp;
    }

    /**
     * "我的建议"提交
     */
    private void showMySuggest(IFormView view) {
        // Opens the suggestion bill in add-new status as a modal. No close callback is registered,
        // so this plugin gets nothing back when it closes.
        BillShowParameter showParameter = new BillShowParameter();
        showParameter.setFormId("tdcs_mysuggest");
        showParameter.setStatus(OperationStatus.ADDNEW);
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        view.showForm(showParameter);
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent closedEvent) {
        super.confirmCallBack(closedEvent);
        service.getAppNumFromParam(getView());
        String callBackId = closedEvent.getCallBackId();
        // 删除过滤方案
        if ("deleteScheme".equals(callBackId)) {
            String deleteSchemeData = getPageCache().get("deleteSchemeData");
            getPageCache().remove("deleteSchemeData");
            if (closedEvent.getResult().getValue() == MessageBoxResult.Yes.getValue()) {
                Map<String, Object> eventParam = SerializationUtils.fromJsonString(deleteSchemeData, Map.class);
                // The scheme id and scene id are read from the payload cached in afterDoOperation.
                // Both must be numeric strings for parseLong.
                long schemeNameId = Long.parseLong((String) eventParam.get("schemeNameId"));
                this.service.deleteFilterScheme(schemeNameId);
                String deleteSuccessTip = ResManager.loadKDString("删除成功。", "TalentSearchPlugin_8", "tdc-tdcs-formplugin", new Object[0]);
                this.getView().showSuccessNotification(deleteSuccessTip);

                // 记录日志
                TalentSearchLogApplicationService.recordOpLogWithNoOp(getView(), callBackId, new MultiLangEnumBridge("删除", "TalentSearchPlugin_13", "tdc-tdcs-formplugin"),
                        new MultiLangEnumBridge("删除成功。","TalentSearchPlugin_8", "tdc-tdcs-formplugin"));

                // 获取我的方案刷新前端
                long sceneId = Long.parseLong((String) eventParam.get("sceneId"));
                List<Map<String, Object>> myFilterSchemes = SearchFilterSchemeQueryHelper.getMyFilterSchemes(sceneId, RequestContext.get().getCurrUserId());
                Map<String, Object> data = new HashMap<>();
                data.put("eventName", "updateScheme");
                data.put("verification", true);
                data.put("schemeNameId", String.valueOf(schemeNameId));
                // 删除方案
                data.put("updateType", "2");
                data.put("schemeList", myFilterSchemes);
                CustomControl resultCustomControl = (CustomControl) getControl("tdcstalentsearchresult");
                resultCustomControl.setData(data);
            }
        }
    }

}
