/*
 * Describes a nested child query for a parent row: alias, per-column sub-query SQL, deeper
 * relations, and whether to flatten.
 */
package com.zendatix.sync.upload;

import java.util.List;

public abstract class ChildRelation
{
  public abstract String getAlias();

  public abstract String buildSubQuery(String key, Object value);

  public abstract List getSubQueries();

  public abstract boolean isFlatten();
}
