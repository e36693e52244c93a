/* Stand-in for the HR layer's bill list plugin base. */
package kd.hr.hbp.formplugin.web;

public class HRCoreBaseBillList extends HRDataBaseList {
}
