/*
 * Checks that the refresh task recomputes the days in pool from the entry date, and only for
 * talents whose status is in pool. The test starts from an empty DataStore and saves records. It
 * runs the task by class name through Driver with an empty parameter map, then reloads each record
 * to assert its stored time.
 */
package kd.tdc.tdcs.formplugin.task.talentpool;

import static kd.tdc.tdcs.TestData.save;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.standin.DataStore;
import kd.bos.standin.Driver;

/** 调度任务：刷新在池时长。 */
class RefreshInPoolTimeTaskTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    private static Date daysAgo(int days) {
        // Returns midnight, in the system zone, of the date that many days back, so the day
        // difference comes out whole: daysAgo(30) yields 30.
        return Date.from(LocalDate.now().minusDays(days).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    @Test
    void runRecomputesTheDaysInPoolOfTalentsInAPool() {
        // Both rows start with a stale time of 3. Status "1" means in pool and "2" means out of
        // pool, matching InPoolStatusEnum's codes.
        DynamicObject in = save("tdcs_reservetalent", "inpoolstatus", "1", "intopooldate", daysAgo(30), "inpooltime", 3);
        DynamicObject out = save("tdcs_reservetalent", "inpoolstatus", "2", "intopooldate", daysAgo(30), "inpooltime", 3);

        Driver.runTask(RefreshInPoolTimeTask.class.getName(), new HashMap<>());

        assertEquals(30, DataStore.load("tdcs_reservetalent", in.getPkValue()).getInt("inpooltime"));
        // The out-of-pool row still holds 3, which shows the task leaves status "2" alone.
        assertEquals(3, DataStore.load("tdcs_reservetalent", out.getPkValue()).getInt("inpooltime"));
    }
}
