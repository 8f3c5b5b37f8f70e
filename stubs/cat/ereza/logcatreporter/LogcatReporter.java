// Stand-in for cat.ereza.logcatreporter.LogcatReporter: there is no crash reporter to attach the log to, so installing does nothing.
package cat.ereza.logcatreporter;

public class LogcatReporter {

    public static void install() {
    }
}
