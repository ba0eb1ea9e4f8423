/*
 * Turns a throwable and its cause chain into one text block that starts with the innermost cause,
 * then lists each wrapping exception under a " Caused by: " line. Each throwable's frames are
 * taken from its own printStackTrace output. Frames it shares, at the same distance from the
 * bottom, with the exception that wraps it are dropped, so a shared call path is printed only
 * under the outer exception.
 */
package weltatra.superniu.android.niusdklib.stacktrace;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * 异常堆栈格式化，从根原因开始输出，并去掉与外层异常重复的栈帧
 */
public class StackTraceFormatter {

    private static final String lineSeparator = System.getProperty("line.separator");


    public static String getStackTraceString(Throwable t) {

        List<Throwable> throwables = new ArrayList<>();
        // Follows getCause until it reaches null or a throwable already in the list, so a cyclic
        // cause chain ends instead of looping. Index 0 is t and the last index is the root cause.
        for (Throwable throwable = t; throwable != null && !throwables.contains(throwable); throwable = throwable.getCause()) {
            throwables.add(throwable);
        }
        // t must not be null, because with an empty list get(size - 1) below throws
        // IndexOutOfBoundsException.
        int size = throwables.size();
        List<String> frames = new ArrayList<>();
        List<String> nextTrace = extractStackFrames(throwables.get(size - 1));

        // Walks from the root cause (i = size - 1) out to t (i = 0). Each trace is trimmed against
        // the next outer one before it is printed, and that outer trace is extracted once and
        // reused on the next pass.
        for (int i = size; --i >= 0; ) {
            List<String> trace = nextTrace;
            if (i != 0) {
                nextTrace = extractStackFrames(throwables.get(i - 1));
                removeCommonFrames(trace, nextTrace);
            }
            // Only the first header printed, the root cause's, has no " Caused by: " prefix.
            if (i == size - 1) {
                frames.add(throwables.get(i).toString());
            } else {


                frames.add(" Caused by: " + throwables.get(i).toString());
            }
            frames.addAll(trace);
        }
        StringBuilder traceString = new StringBuilder();
        for (String frame: frames) {
            traceString.append(frame).append(lineSeparator);
        }
        return traceString.toString();


    }


    private static List<String> extractStackFrames(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw, true);
        throwable.printStackTrace(pw);
        String stackTrace = sw.toString();
        // StringTokenizer treats each separator character as a delimiter and skips empty tokens,
        // so a "\r\n" separator yields no blank lines.
        StringTokenizer frames = new StringTokenizer(stackTrace, lineSeparator);
        List<String> trace = new ArrayList<>();
        boolean traceStarted = false;
        while (frames.hasMoreTokens()) {
                String token = frames.nextToken();
                int atIndex = token.indexOf("at");
                // A line counts as a frame when only whitespace comes before its first "at", as in
                // "\tat a.B.c(B.java:5)". The header line fails this test because text precedes
                // any "at". The first non-frame line after the frames ends the loop, so nested
                // "Caused by" sections are never read.
                if (atIndex != -1 && token.substring(0, atIndex).trim().isEmpty()) {
                    traceStarted = true;
                    trace.add(token);
                } else if (traceStarted) {
                    // Stop at the first line after the frames, like "... 35 more".
                    break;
                }
        }
        return trace;
    }


    private static void removeCommonFrames(List<String> causedTrace, List<String> wrapperTrace) {
        // Compares from the last frames backwards in step. For example, caused [x, m, main]
        // against wrapper [y, m, main] removes main and m, leaving [x]. Equal frames are removed
        // even after a mismatch, because both indices keep stepping until the shorter list runs
        // out.
        int causedIndex = causedTrace.size() - 1;
        int wrapperIndex = wrapperTrace.size() - 1;
        while (causedIndex >= 0 && wrapperIndex >= 0) {
            String causedFrame = causedTrace.get(causedIndex);
            String wrapperFrame = wrapperTrace.get(wrapperIndex);
            if (causedFrame.equals(wrapperFrame)) {
                causedTrace.remove(causedIndex);
            }
            --wrapperIndex;
            --causedIndex;
        }
    }

}
