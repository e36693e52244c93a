/*
 * Drives the reserve talent list. It sorts the rows and blocks opening a row whose talent has left
 * the pool. Entry operations are gated on a license check, and exit operations on in-pool status
 * and organization checks. After a successful operation it opens the matching follow-up form.
 * Entry and exit forms are built by a remote talp service and opened with a close callback keyed
 * by the operation, which closedCallBack uses to refresh the list. The page type flag and the
 * selected pool tree node are read from the page cache, and selected rows are re-queried each time
 * so every check sees current data.
 */
package kd.tdc.tdcs.formplugin.web.talentpool.reservetalent;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.base.BaseShowParameter;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IPageCache;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.hr.hbp.business.servicehelper.HRMServiceHelper;
import kd.hr.hbp.bussiness.cert.HRCertCommonHelper;
import kd.hr.hbp.bussiness.cert.HRCertNoticeTypeEnum;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hbp.formplugin.web.HRDataBaseList;
import kd.tdc.tdcs.bussiness.application.formservice.FormCommonService;
import kd.tdc.tdcs.bussiness.domain.license.TDCSCertCommonHelper;
import kd.tdc.tdcs.bussiness.domain.talentpool.TalentPoolQueryHelper;
import kd.tdc.tdcs.common.constants.talentpool.reservetalent.ReserveTalentConstant;
import kd.tdc.tdcs.enums.talentpool.ApplyTypeEnum;
import kd.tdc.tdcs.enums.talentpool.InPoolStatusEnum;

/**
 * @Description 储备人才列表插件
 */
public final class ReserveTalentList extends HRDataBaseList implements ReserveTalentConstant {

	/**
	 * 储备池树的全部节点标识
	 */
	private static final String ALL_NODE_STRING = "8609760E-EF83-4775-A9FF-CCDEC7C0B689";

	@Override
	public void setFilter(SetFilterEvent event) {
		super.setFilter(event);
		// Sorts by target competency, then by newest pool entry date first, then by group number,
		// replacing whatever order the parent filter set.
		event.setOrderBy("targetcompetency asc,intopooldate desc,group.number asc");
	}

	@Override
	public void beforeCreateListColumns(BeforeCreateListColumnsArgs args) {
		// 创建通用的表服务对象
		FormCommonService formCommonService = new FormCommonService();
		// 通用的处理动态列的逻辑
		formCommonService.beforeCreateListColumns(args, "employee.empnumber");
	}

	@Override
	public void billListHyperLinkClick(HyperLinkClickArgs args) {
		super.billListHyperLinkClick(args);
		IPageCache pageCache = getPageCache();
		String applyType = pageCache.get("applytype");
		// A missing applytype in the cache counts as the in-pool page, so the status check also
		// runs when no page type was stored.
		boolean isInPoolPage = HRStringUtils.isEmpty(applyType) || ApplyTypeEnum.IN_POOL_PAGE.getApplyType().equals(applyType);
		if(isInPoolPage) {
			// 从在池页面点击查看时，校验该员工的在池状态是否变更
			DynamicObject reserveTalent = TalentPoolQueryHelper.queryOneReserveTalentById("id,inpoolstatus",getFocusRowPkId());
			if (!HRObjectUtils.isEmpty(reserveTalent)) {
				String inPoolStatus = reserveTalent.getString("inpoolstatus");
				if (HRStringUtils.equals(inPoolStatus, InPoolStatusEnum.OUT_POOL.getStatus())) {
					getView().showTipNotification(ResManager.loadKDString("员工在池状态发生变更，请手动刷新页面。", "ReserveTalentList_0",
							"tdc-tdcs-formplugin", new Object[0]));
					// Cancelling stops the detail page from opening and leaves the user on the
					// list to refresh it.
					args.setCancel(true);
				}
			}
		}
	}

	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOperate = (FormOperate) args.getSource();
		String operateKey = formOperate.getOperateKey();
		// 入池或批量入池时，校验许可
		if (HRStringUtils.equals(operateKey, "new_entry")) {
			// 校验许可
			Map<String, Object> certRstMap = TDCSCertCommonHelper.verifyCert("3=0WAUGB+EOW", "talp_entrypoolbill");
			String infoType = (String) certRstMap.get("infoType");
			if ("FORBIDDEN".equals(infoType)) {
				// 许可被禁用时，弹出提示并取消操作
				String forbiddenMessage = TDCSCertCommonHelper.getForbiddenHtmlMessage();
				// The forbidden message is both shown in a notice form and set as the cancel
				// message of the operation.
				getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), null, forbiddenMessage));
				args.setCancelMessage(forbiddenMessage);
				args.setCancel(true);
				// Returning here skips the later checks, which only concern other operation keys.
				return;
			}
		}
		if (HRStringUtils.equals(operateKey, "batch_entry")) {
			// 校验许可
			Map<String, Object> certRstMap = TDCSCertCommonHelper.verifyCert("3=0WAUGB+EOW", "talp_bentrypoolbill");
			String infoType = (String) certRstMap.get("infoType");
			if ("FORBIDDEN".equals(infoType)) {
				// 许可被禁用时，弹出提示并取消操作
				String forbiddenMessage = TDCSCertCommonHelper.getForbiddenHtmlMessage();
				getView().showForm(HRCertCommonHelper.getFormShowParameter(HRCertNoticeTypeEnum.FORBIDDEN.getName(), null, forbiddenMessage));
				args.setCancelMessage(forbiddenMessage);
				args.setCancel(true);
			}
		}
		// 出池时校验在池状态；选中行数大于1时，校验所选择的人员的所在储备池是否是同一个人才管理组织
		ListSelectedRowCollection selectedRows = ((IListView) this.getView()).getSelectedRows();
		// Exit checks run only for new_exit with at least one selected row, and only when the
		// current user holds the exit permission on tdcs_reservetalent for the app that opened
		// this list.
		if (("new_exit".equals(operateKey)) && selectedRows.size() > 0) {
			String checkRightAppId = getView().getFormShowParameter().getCheckRightAppId();
			boolean hasExitPoolPerm = PermissionServiceHelper.checkPermission(RequestContext.get().getCurrUserId(), checkRightAppId, "tdcs_reservetalent", "37LT8JOUT1XW");
			if (hasExitPoolPerm) {
				// 查询储备人才的主键ID、储备池、人才管理组织和在池状态
				DynamicObject[] reserveTalentInfo = TalentPoolQueryHelper.queryReserveTalentByPkValue("id,talentpool,org,inpoolstatus",
						Lists.newArrayList(selectedRows.getPrimaryKeyValues()));
				// 校验所在储备池状态是否变更为非在池，如果变更，则进行提示，同时终止出池操作
				boolean outPool = Arrays.stream(reserveTalentInfo)
						.anyMatch(item -> InPoolStatusEnum.OUT_POOL.getStatus().equals(item.getString("inpoolstatus")));
				if (outPool) {
					getView().showErrorNotification(ResManager.loadKDString("所选人员在池状态已发生变更或为已出池状态，不能发起出池。", "ReserveTalentList_3",
							"tdc-tdcs-formplugin", new Object[0]));
					args.setCancel(true);
					// Refreshing right after cancelling shows the user the changed status at once.
					getView().invokeOperation("refresh");
				} else if (selectedRows.size() > 1) {
					// 收集所选中的储备人才的人才管理组织
					Set<Object> orgs = Arrays.stream(reserveTalentInfo)
							.map(item -> item.get("org"))
							.collect(Collectors.toSet());
					// Three rows whose orgs are A, A and B give a set of size 2, so the exit is
					// cancelled; rows that all share one org give size 1 and pass.
					if (!CollectionUtils.isEmpty(orgs) && orgs.size() > 1) {
						getView().showErrorNotification(ResManager.loadKDString("无法发起出池。当前所选择人员的所在储备池不是同一个人才管理组织。",
								"ReserveTalentList_1", "tdc-tdcs-formplugin", new Object[0]));
						args.setCancel(true);
					}
				}
			}
		}
	}

	@Override
	public void afterDoOperation(AfterDoOperationEventArgs args) {
		super.afterDoOperation(args);
		String operateKey = args.getOperateKey();
		// Follow-up forms open only after a successful operation; a null or failed result leaves
		// the list as it is.
		if (Objects.isNull(args.getOperationResult()) || !args.getOperationResult().isSuccess()) {
			return;
		}
		if ("tosuccand".equals(operateKey)) {
			// 执行转成接班人操作，弹出添加接班候选人表单
			showAddCandidateForm();
			return;
		}
		if ("start_sucp".equals(operateKey)) {
			// 执行发起接班梯队，弹出加入接班梯队表单
			showAddEchelonForm();
			return;
		}
		if ("start_tr".equals(operateKey)) {
			// 弹出发起评审活动表单
			showReviewActivityForm();
			return;
		}
		// 入池、出池、批量入池、批量出池时，弹出的表单的 formId 不一样（入池、批量入池处理逻辑一致，出池、批量出池处理逻辑一致）所以要处理 operateKey 值
		Object[] primaryKeyValues = getSelectedRows().getPrimaryKeyValues();
		// A single-exit operation on several rows is treated as a batch exit, so the batch form is
		// built and the close callback carries batch_exit. For example, 3 selected rows turn
		// new_exit into batch_exit.
		if (operateKey.equals("new_exit") && primaryKeyValues.length > 1) {
			operateKey = "batch_exit";
		}
		// The remote service maps the operation key to a prepared entry or exit form; a null
		// result means no form is opened.
		BillShowParameter bsp = (BillShowParameter) HRMServiceHelper.invokeBizService("tdc",
				"talp","ITALPService",
				"buildEntryExitPoolFsp", new Object[] { operateKey });
		if (!Objects.isNull(bsp)) {
			DynamicObject[] reserveTalentInfo = TalentPoolQueryHelper.queryReserveTalentByPkValue("id,group,talentpool", Lists.newArrayList(primaryKeyValues));
			IPageCache pageCache = getPageCache();
			// 页面缓存中选中的储备池节点（非全部节点）传入表单
			String nodeId = pageCache.get("talentpool");
			// The cached node id is passed as a long only for a real pool node; an empty value or
			// the all-nodes marker sends no pool.
			if (HRStringUtils.isNotEmpty(nodeId) && !ALL_NODE_STRING.equals(nodeId)) {
				bsp.setCustomParam("talentpool", Long.parseLong(nodeId));
			}
			// 出池时只选择了一行数据，要把人员的所在储备池和储备人才带入到表单里
			if ("new_exit".equals(operateKey) && primaryKeyValues.length == 1) {
				// For a one-row exit, the record's own pool replaces any pool taken from the tree
				// node above.
				bsp.setCustomParam("talentpool", reserveTalentInfo[0].getLong("talentpool"));
				bsp.setCustomParam("reservetalent", reserveTalentInfo[0].getLong("id"));
			} else if ("batch_exit".equals(operateKey)) {
				// 批量出池时要把储备池和储备人才代入到批量出池表单的明细信息里
				List<Map<String, Object>> talentList = Lists.newArrayListWithExpectedSize(reserveTalentInfo.length);
				Arrays.stream(reserveTalentInfo).forEach(reserveTalent -> {
					Map<String, Object> talentMap = Maps.newHashMap();
					talentMap.put("talentpool", reserveTalent.getLong("talentpool"));
					talentMap.put("reservetalent", reserveTalent.getLong("id"));
					talentList.add(talentMap);
				});
				bsp.setCustomParam("employee", talentList);
			}
			bsp.setCustomParam("formId", "tdcs_reservetalent");
			// The callback's action id is the possibly renamed operation key, which closedCallBack
			// matches in order to refresh the list.
			bsp.setCloseCallBack(new CloseCallBack(this, operateKey));
			getView().showForm(bsp);
		}
	}

	/**
	 * 显示添加接班候选人表单
	 */
	private void showAddCandidateForm() {
		// Reads the selection again instead of taking it from the operation, and returns silently
		// when nothing is selected.
		ListSelectedRowCollection selectedRows = ((IListView) getView()).getSelectedRows();
		if (selectedRows.size() == 0) {
			return;
		}
		// 查询选中行的人才档案、在池状态
		DynamicObject[] reserveTalentInfo = TalentPoolQueryHelper.queryReserveTalentByPkValue("id,talentfile,inpoolstatus",
				Lists.newArrayList(selectedRows.getPrimaryKeyValues()));
		// 过滤出不能转接班候选人的数据（等到上层再提示),在池状态不为 已出池 且 人才档案不为 0 的，添加到添加接班候选人的表单数据
		List<Long> talentFileIds = Arrays.stream(reserveTalentInfo)
				.filter(item -> !InPoolStatusEnum.OUT_POOL.getStatus().equals(item.getString("inpoolstatus")))
				.map(item -> item.getLong("talentfile"))
				.filter(id -> id != 0L).collect(Collectors.toList());
		if (CollectionUtils.isEmpty(talentFileIds)) {
			return;
		}
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("sucp_addcandidate");
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		// The id list is sent Base64-serialized, so the receiving form has to deserialize it the
		// same way.
		formShowParameter.setCustomParam("talentFileIds", SerializationUtils.serializeToBase64(talentFileIds));
		getView().showForm(formShowParameter);
	}

	/**
	 * 显示添加接班梯队表单
	 */
	private void showAddEchelonForm() {
		ListSelectedRowCollection selectedRows = ((IListView) getView()).getSelectedRows();
		if (selectedRows.size() == 0) {
			return;
		}
		// 查询选中行的人才档案、在池状态
		DynamicObject[] reserveTalentInfo = TalentPoolQueryHelper.queryReserveTalentByPkValue("id,talentfile,inpoolstatus",
				Lists.newArrayList(selectedRows.getPrimaryKeyValues()));
		// 过滤出不能加入梯队的数据,在池状态不为 已出池 且 人才档案不为 0 的，添加到加入接班梯队的表单数据
		Set<Long> talentFileIds = Arrays.stream(reserveTalentInfo)
				.filter(item -> !InPoolStatusEnum.OUT_POOL.getStatus().equals(item.getString("inpoolstatus")))
				.map(item -> item.getLong("talentfile"))
				.filter(id -> id != 0L).collect(Collectors.toSet());
		if (CollectionUtils.isEmpty(talentFileIds)) {
			return;
		}
		FormShowParameter formShowParameter = new FormShowParameter();
		formShowParameter.setFormId("sucp_addechelon");
		formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
		// The source param tells the echelon form that the ids came from the talent pool.
		formShowParameter.setCustomParam("source", "talentpool");
		formShowParameter.setCustomParam("talentFileIds", SerializationUtils.serializeToBase64(talentFileIds));
		getView().showForm(formShowParameter);
	}

	/**
	 * 显示发起评审活动表单
	 */
	private void showReviewActivityForm() {
		ListSelectedRowCollection selectedRows = ((IListView) getView()).getSelectedRows();
		if (selectedRows.size() == 0) {
			return;
		}
		//查询选中行的工号以及对应的状态
		DynamicObject[] reserveTalentInfo = TalentPoolQueryHelper.queryReserveTalentByPkValue("id,employee.empnumber,inpoolstatus",
				Lists.newArrayList(selectedRows.getPrimaryKeyValues()));
		//在池状态不为 已出池 且 员工的工号不为空的，添加到评审活动的表单数据
		List<String> empNumbers = Arrays.stream(reserveTalentInfo)
				.filter(item -> !InPoolStatusEnum.OUT_POOL.getStatus().equals(item.getString("inpoolstatus")))
				.map(item -> item.getString("employee.empnumber"))
				.filter(num -> num != null && !num.isEmpty()).collect(Collectors.toList());
		if (CollectionUtils.isEmpty(empNumbers)) {
			return;
		}
		BaseShowParameter bsp = new BaseShowParameter();
		bsp.setFormId("oatr_reviewactivity");
		// Opens in a new main tab in add-new status, unlike the modal successor forms.
		bsp.getOpenStyle().setShowType(ShowType.MainNewTabPage);
		bsp.setStatus(OperationStatus.ADDNEW);
		bsp.setCustomParam("empNumbers",SerializationUtils.serializeToBase64(empNumbers));
		getView().showForm(bsp);

	}

	@Override
	public void closedCallBack(ClosedCallBackEvent callBackEvent) {
		super.closedCallBack(callBackEvent);
		String actionId = callBackEvent.getActionId();
		// Only the four entry and exit action ids set by afterDoOperation trigger a refresh; any
		// other callback gets only the parent handling.
		switch (actionId) {
			case "new_entry":
			case "batch_entry":
			case "new_exit":
			case "batch_exit":
				// 入池、出池后刷新列表
				getView().invokeOperation("refresh");
				break;
			default:
				break;
		}
	}
}
