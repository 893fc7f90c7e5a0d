/*
 * Interface with one method, implemented by ActivityC, through which a MainActivity is injected.
 */
package ovh.simplyconnect.gateway;

public interface MainActivity_GeneratedInjector {
  void injectMainActivity(MainActivity mainActivity);
}
