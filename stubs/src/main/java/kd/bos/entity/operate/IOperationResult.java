// Stand-in for the platform's operation result.
package kd.bos.entity.operate;

import java.util.List;

public interface IOperationResult {

    boolean isSuccess();

    List<Object> getSuccessPkIds();

    String getMessage();
}
