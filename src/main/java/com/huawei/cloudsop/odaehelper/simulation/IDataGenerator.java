package com.huawei.cloudsop.odaehelper.simulation;

import com.huawei.cloudsop.odaehelper.plugin.schema.SchemaField;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * simulation. the interface of data generator.
 * 
 */
public interface IDataGenerator<T> {

  /**
   * initialize generator.
   * @param fields       fields
   * @param properties   properties
   */
  public void init(SchemaField[] fields, Map<String, String> properties);

  /**
   * generate simulation data.
   * 
   * @return data
   * @throws IOException IO exception
   */
  public List<T> genData() throws IOException;

}
