// Stand-in for the maker's core library (not served by any registry): row mapper onto bean properties.
package br.com.ralronex.core.domain.support;

import java.beans.PropertyDescriptor;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.BeanPropertyRowMapper;

/**
 * Spring's {@link BeanPropertyRowMapper} that also reads the 'S'/'N' columns the schema uses for
 * booleans into Boolean properties.
 */
public class RalronexBeanPropertyRowMapper<T> extends BeanPropertyRowMapper<T> {

    public RalronexBeanPropertyRowMapper(Class<T> mappedClass) {
        super(mappedClass);
    }

    @Override
    protected Object getColumnValue(ResultSet rs, int index, PropertyDescriptor pd) throws SQLException {
        return getColumnValue(rs, index, pd.getPropertyType());
    }

    @Override
    protected Object getColumnValue(ResultSet rs, int index, Class<?> paramType) throws SQLException {
        if (paramType == Boolean.class || paramType == boolean.class) {
            Object value = rs.getObject(index);
            if (value instanceof String || value instanceof Character) {
                String text = value.toString().trim();
                return "S".equalsIgnoreCase(text) || "true".equalsIgnoreCase(text) || "1".equals(text);
            }
        }
        return super.getColumnValue(rs, index, paramType);
    }

}
