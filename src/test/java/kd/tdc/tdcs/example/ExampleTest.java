package kd.tdc.tdcs.example;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.standin.DataStore;

/** README 的示例程序：运行它，核对它打印的用户所见内容。 */
class ExampleTest {

    @BeforeEach
    void setUp() {
        DataStore.clear();
    }

    @Test
    void theExamplePrintsMySuggestionsTheTotalAndTheFormTheLinkOpens() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream original = System.out;
        System.setOut(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            Example.main(new String[0]);
        } finally {
            System.setOut(original);
        }
        assertEquals(List.of("我的建议:", "  S-001 更多的导师计划", "  S-003 开放人才库查询", "全部建议: 3 条",
            "点击第 2 行编号后打开: tdcs_mysuggest, 状态 VIEW, 方式 Modal"),
            out.toString(StandardCharsets.UTF_8).lines().toList());
    }
}
