/*
 * Rewrites the list's exported workbook in place so that one column holds each member's role
 * names. afterExportFile opens the generated xlsx and finds the header cell whose text matches the
 * localized role label. setRoleColumn then fills that column row by row, using member ids cached
 * under "exportIds" and role names loaded through the domain service. The updated workbook is
 * written back over the same file. Any failure is logged and turned into a generic export failure.
 */
package kd.tdc.tdcs.formplugin.web.comm;

import com.google.common.base.Joiner;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.tdc.tdcs.bussiness.domain.commorg.service.CommOrgUserDomainService;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * @Deacription: 导出文件插件
 */

public final class ExportFileCommOrgUserPlugin extends AbstractListPlugin{


    private static final Log logger = LogFactory.getLog(ExportFileCommOrgUserPlugin.class);


    public void afterExportFile(ExportFileEvent event){
        File file = event.getFile();
        if(file != null){
            try(FileInputStream fis=new FileInputStream(file)) {
                Workbook wb = new XSSFWorkbook(fis);

                //取第一个工作表
                Sheet sheet = wb.getSheetAt(0);
                // If no header matches, this stays -1 and no column is written.
                int roleColumnIndex = -1;
                //工作表为空则不处理
                if (sheet == null){
                    return;
                }
                Row row = sheet.getRow(0);
                // The header row is scanned up to its last cell; getLastCellNum is one past the
                // last index, so the loop's < bound covers every cell.
                int lastCellNum = row.getLastCellNum();
                for(int i =0;i < lastCellNum;i++){
                    if(HRStringUtils.equals(ResManager.loadKDString("角色", "ExportFileCommOrgUserPlugin_1", "tdc-tdcs-formplugin"),row.getCell(i).getStringCellValue())){
                        roleColumnIndex = i;
                        break;
                    }
                }
                if (roleColumnIndex >= 0) {
                    setRoleColumn(sheet,roleColumnIndex);
                }
                // The file is rewritten while the input stream is still open. The workbook has
                // already been read into memory by then.
                FileOutputStream out = new FileOutputStream(file);
                wb.write(out);
                wb.close();
                out.close();
            } catch (Throwable e) {
                logger.error(e.getMessage());
                throw new KDBizException(ResManager.loadKDString("导出失败。", "ExportFileCommOrgUserPlugin_0", "tdc-tdcs-formplugin"));
            }
        }
    }

    /**
     * @Description: 设置角色列
     **/
    private void setRoleColumn(Sheet sheet, int roleColumnIndex) {
        CommOrgUserDomainService commOrgUserDomainService =new CommOrgUserDomainService();
        //全部导出的会员
        List<Long> selectIds = (List<Long>) SerializationUtils.deSerializeFromBase64(getView().getPageCache().get("exportIds"));
        DynamicObject[] users = commOrgUserDomainService.query("id, name, roleentry, commrole",new QFilter[]{new QFilter("id","in",selectIds)});
        if (users.length == 0) {
            logger.info(MessageFormat.format("导出动态添加角色字段失败，未获取到专委会成员，单据ID \uFF1A {0}",selectIds));
            return;
        }

        // Duplicate ids keep the first object found.
        Map<Long,DynamicObject> userMap = Arrays.stream(users).collect(Collectors.toMap(user -> user.getLong("id"), user -> user, (first, second) -> first));
        // Data row i is matched with selectIds.get(i-1). For example, sheet row 1 (just below the
        // header) takes the first cached id.
        for(int i=1;i<sheet.getLastRowNum()+1;i++) {
            Row row = sheet.getRow(i);
            if(row != null){
                DynamicObject user = userMap.get(selectIds.get(i-1));
                DynamicObjectCollection roleEntry = user.getDynamicObjectCollection("roleentry");
                // Role names are joined with ";", so roles A and B appear as "A;B"; a member with
                // no roles gets an empty string.
                String roleName = Joiner.on(";").join(roleEntry.stream().map(item -> item.getString("commrole.name")).collect(Collectors.toList()));
                Cell cell = row.getCell(roleColumnIndex);
                // Missing cells are created so that blank role columns in the export are filled
                // too.
                if(cell == null){
                    row.createCell(roleColumnIndex).setCellValue(roleName);
                }else{
                    row.getCell(roleColumnIndex).setCellValue(roleName);
                }
            }
        }
    }
}
