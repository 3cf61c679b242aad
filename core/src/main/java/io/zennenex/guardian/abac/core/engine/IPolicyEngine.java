package io.zennenex.guardian.abac.core.engine;

import io.zennenex.guardian.common.model.v2.EnvContextVo;
import io.zennenex.guardian.common.model.v2.PolicyResult;
import io.zennenex.guardian.common.model.v2.ResourceVo;

/**
 * Evaluates ABAC policies for a user, resource and action. start() must run before checkPolicy can
 * match anything; stop() ends background policy refreshing.
 */
public interface IPolicyEngine {
 /**
   * @param user  the request user
   * @param resourceVo  the resource that the user tries to access
   * @param action  the action user wants to perform
   * @param contextVo context object, typically it can be the ip address or user agent. Can be null.
   * @return PolicyResult object that contains the result of the policy evaluation
   */
  PolicyResult checkPolicy(String user,  ResourceVo resourceVo, String action, EnvContextVo contextVo);

  /**
   * Startup the engine
   */
  void start();

  /**
   * Stop the engine
   */
  void stop();
}
