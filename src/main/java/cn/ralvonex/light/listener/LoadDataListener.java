/*
 * Callback for a data load: a list of results on success, or a failure with no details.
 */
package cn.ralvonex.light.listener;

import java.util.List;

public interface LoadDataListener {
  void onSuccess(List<?> results);

  void onFailed();
}
