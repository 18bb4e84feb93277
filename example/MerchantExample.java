/*
 * Runs a merchant's round of calls against the bank. It initializes the client from the sample
 * configuration and stops on a non-zero code. It then queries one order, queries orders over a
 * time range, refunds the same order twice and asks for the orders of one date, printing each
 * reply.
 */
import com.bravero.netpay.b2cAPI.B2COPReply;
import com.bravero.netpay.b2cAPI.HZBANKB2CClient;
import com.bravero.netpay.b2cAPI.OpResult;
import com.bravero.netpay.b2cAPI.OpResultSet;

/** A merchant's part: initialize from the sample configuration, then the bank's four operations. */
public class MerchantExample {
    public static void main(String[] args) {
        HZBANKB2CClient client = new HZBANKB2CClient();
        int ret = client.initialize("src/main/resources/B2CMerchant.xml");
        System.out.println("initialize: " + ret + (ret == 0 ? "" : " " + client.getLastErr()));
        // Without a successful initialization the operations would only be refused, so the run
        // ends here.
        if (ret != 0) return;
        print(client, "queryOrder", client.queryOrder("20261201001"));
        print(client, "queryOrderDetail", client.queryOrderDetail("20261201000000", "20261231235959", 1, 0, null, null));
        print(client, "Refund", client.Refund("op01", "RF0001", "20261201001", "20261201", "60.00"));
        // This uses the same order and amount with a new refund number, so the printed reply shows
        // how the bank treats a second refund of one order.
        print(client, "Refund again", client.Refund("op01", "RF0002", "20261201001", "20261201", "60.00"));
        print(client, "checkOrderDate", client.checkOrderDate("20261201"));
    }

    static void print(HZBANKB2CClient client, String job, B2COPReply reply) {
        // A null reply means the call was refused or failed before a reply was read, and
        // getLastErr holds the reason.
        if (reply == null) {
            System.out.println(job + ": failed: " + client.getLastErr());
            return;
        }
        System.out.println(job + ": retCode=" + reply.getRetCode() + " errMsg=" + reply.getErrorMessage());
        print("  ", reply.getOpResult());
        OpResultSet set = reply.getOpResultSet();
        for (int i = 0; i < set.getOpresultNum(); i++) print("  [" + i + "] ", set.getOpresult(i));
    }

    static void print(String prefix, OpResult result) {
        // Results with no named values print nothing, so a reply without a single result adds no
        // empty line.
        if (result.getNamedValueNum() == 0) return;
        StringBuilder line = new StringBuilder(prefix);
        for (int i = 0; i < result.getNamedValueNum(); i++) {
            line.append(result.getNamedValue(i).name).append('=').append(result.getNamedValue(i).value).append(' ');
        }
        System.out.println(line);
    }
}
