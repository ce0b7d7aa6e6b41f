// Stand-in for the maker's core library (not served by any registry): JPA specification from an RSQL search.
package br.com.ralronex.core.rsql;

import br.com.ralronex.core.exception.EloValidationException;

import cz.jirutka.rsql.parser.RSQLParser;
import cz.jirutka.rsql.parser.RSQLParserException;
import cz.jirutka.rsql.parser.ast.AndNode;
import cz.jirutka.rsql.parser.ast.ComparisonNode;
import cz.jirutka.rsql.parser.ast.ComparisonOperator;
import cz.jirutka.rsql.parser.ast.LogicalNode;
import cz.jirutka.rsql.parser.ast.Node;
import cz.jirutka.rsql.parser.ast.RSQLOperators;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.persistence.EntityManager;
import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.CriteriaQuery;
import javax.persistence.criteria.Expression;
import javax.persistence.criteria.From;
import javax.persistence.criteria.Join;
import javax.persistence.criteria.JoinType;
import javax.persistence.criteria.Path;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;
import javax.persistence.metamodel.Attribute;
import javax.persistence.metamodel.IdentifiableType;
import javax.persistence.metamodel.ManagedType;
import javax.persistence.metamodel.PluralAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.Type;

import org.springframework.core.convert.support.DefaultConversionService;
import org.springframework.data.jpa.domain.Specification;
import org.springframework.util.ClassUtils;
import org.springframework.util.ReflectionUtils;

/**
 * Turns an RSQL search (cz.jirutka rsql-parser syntax: {@code ;} or {@code and}, {@code ,} or
 * {@code or}, and {@code == != =lt= =le= =gt= =ge= =in= =out=}) into a predicate on the root it is
 * given, which may also be a subquery root.
 * <ul>
 * <li>Selectors are attribute paths such as {@code lote.id} or {@code id.exercicio}; a field of an
 * {@code @EmbeddedId} may also be named without the id attribute. Collections are left-joined.</li>
 * <li>Values are converted to the attribute's type: numbers, Boolean (also S/N), enums by name
 * (or by their {@code getValue()} code), UUID, and dates as {@code yyyy-MM-dd},
 * {@code yyyy-MM-ddTHH:mm[:ss]} or {@code dd/MM/yyyy}.</li>
 * <li>On text attributes {@code ==} and {@code !=} with {@code *} become a case-insensitive LIKE,
 * {@code *} matching any text.</li>
 * </ul>
 * The entity manager and the options are accepted for the callers' signature; the root carries the
 * metamodel.
 */
public class RsqlSpecification<T> implements Specification<T> {

    private static final long serialVersionUID = 1L;

    private static final RSQLParser PARSER = new RSQLParser();

    private static final char ESCAPE = '\\';

    private static final DateTimeFormatter BRAZILIAN_DATE = DateTimeFormatter.ofPattern("dd/MM/yyyy");

    private final String search;

    private transient Node node;

    public RsqlSpecification(EntityManager em, String search, Optional<?> options) {
        this.search = search == null ? "" : search.trim();
        this.node = parse(this.search);
    }

    @Override
    public Predicate toPredicate(Root<T> root, CriteriaQuery<?> query, CriteriaBuilder criteriaBuilder) {
        if (node == null) {
            node = parse(search);
        }
        return node == null ? criteriaBuilder.conjunction() : new PredicateBuilder(root, query, criteriaBuilder).predicate(node);
    }

    private static Node parse(String search) {
        if (search.isEmpty()) {
            return null;
        }
        try {
            return PARSER.parse(search);
        } catch (RSQLParserException e) {
            throw new EloValidationException(String.format("Pesquisa inválida: %s", search));
        }
    }

    private static final class PredicateBuilder {

        private final Root<?> root;
        private final CriteriaQuery<?> query;
        private final CriteriaBuilder cb;

        PredicateBuilder(Root<?> root, CriteriaQuery<?> query, CriteriaBuilder cb) {
            this.root = root;
            this.query = query;
            this.cb = cb;
        }

        Predicate predicate(Node node) {
            if (node instanceof LogicalNode) {
                Predicate[] children = ((LogicalNode) node).getChildren().stream().map(this::predicate).toArray(Predicate[]::new);
                return node instanceof AndNode ? cb.and(children) : cb.or(children);
            }
            return comparison((ComparisonNode) node);
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        private Predicate comparison(ComparisonNode node) {
            String selector = node.getSelector();
            Path<Object> path = path(selector);
            Class<?> type = path.getJavaType();
            ComparisonOperator operator = node.getOperator();
            List<String> arguments = node.getArguments();

            if (RSQLOperators.EQUAL.equals(operator) || RSQLOperators.NOT_EQUAL.equals(operator)) {
                String argument = arguments.get(0);
                Predicate predicate = type == String.class && argument.contains("*")
                    ? cb.like(cb.lower(path.as(String.class)), likePattern(argument), ESCAPE)
                    : cb.equal(path, convert(argument, type, selector));
                return RSQLOperators.EQUAL.equals(operator) ? predicate : cb.not(predicate);
            }
            if (RSQLOperators.IN.equals(operator) || RSQLOperators.NOT_IN.equals(operator)) {
                List<Object> values = arguments.stream().map(argument -> convert(argument, type, selector)).collect(Collectors.toList());
                Predicate predicate = path.in(values);
                return RSQLOperators.IN.equals(operator) ? predicate : cb.not(predicate);
            }

            Expression<Comparable> expression = (Expression) path;
            Comparable value = (Comparable) convert(arguments.get(0), type, selector);
            if (RSQLOperators.GREATER_THAN.equals(operator)) {
                return cb.greaterThan(expression, value);
            }
            if (RSQLOperators.GREATER_THAN_OR_EQUAL.equals(operator)) {
                return cb.greaterThanOrEqualTo(expression, value);
            }
            if (RSQLOperators.LESS_THAN.equals(operator)) {
                return cb.lessThan(expression, value);
            }
            if (RSQLOperators.LESS_THAN_OR_EQUAL.equals(operator)) {
                return cb.lessThanOrEqualTo(expression, value);
            }
            throw new EloValidationException(String.format("Operador de pesquisa não suportado: %s", operator));
        }

        @SuppressWarnings("unchecked")
        private Path<Object> path(String selector) {
            Path<?> path = root;
            ManagedType<?> type = root.getModel();
            for (String name : selector.split("\\.")) {
                Attribute<?, ?> attribute = type == null ? null : attribute(type, name);
                if (attribute == null && type != null) {
                    // A field of the embedded id named without the id attribute in front.
                    SingularAttribute<?, ?> embeddedId = embeddedId(type);
                    attribute = embeddedId == null ? null : attribute(managed(embeddedId.getType()), name);
                    if (attribute != null) {
                        path = path.get(embeddedId.getName());
                    }
                }
                if (attribute == null) {
                    throw new EloValidationException(String.format("Campo de pesquisa desconhecido: %s", selector));
                }
                if (attribute instanceof PluralAttribute) {
                    if (!(path instanceof From)) {
                        throw new EloValidationException(String.format("Campo de pesquisa desconhecido: %s", selector));
                    }
                    path = join((From<?, ?>) path, name);
                    type = managed(((PluralAttribute<?, ?, ?>) attribute).getElementType());
                } else {
                    path = path.get(name);
                    type = managed(((SingularAttribute<?, ?>) attribute).getType());
                }
            }
            return (Path<Object>) path;
        }

        private Join<?, ?> join(From<?, ?> from, String name) {
            for (Join<?, ?> join : from.getJoins()) {
                if (join.getJoinType() == JoinType.LEFT && name.equals(join.getAttribute().getName())) {
                    return join;
                }
            }
            // Only the query's own root: a subquery root must not change the outer query.
            if (query != null && query.getRoots().contains(root)) {
                query.distinct(true);
            }
            return from.join(name, JoinType.LEFT);
        }

        private static Attribute<?, ?> attribute(ManagedType<?> type, String name) {
            if (type == null) {
                return null;
            }
            for (Attribute<?, ?> attribute : type.getAttributes()) {
                if (attribute.getName().equals(name)) {
                    return attribute;
                }
            }
            if (type instanceof IdentifiableType && !((IdentifiableType<?>) type).hasSingleIdAttribute()) {
                for (SingularAttribute<?, ?> attribute : ((IdentifiableType<?>) type).getIdClassAttributes()) {
                    if (attribute.getName().equals(name)) {
                        return attribute;
                    }
                }
            }
            return null;
        }

        private static SingularAttribute<?, ?> embeddedId(ManagedType<?> type) {
            for (SingularAttribute<?, ?> attribute : type.getSingularAttributes()) {
                if (attribute.isId() && attribute.getPersistentAttributeType() == Attribute.PersistentAttributeType.EMBEDDED) {
                    return attribute;
                }
            }
            return null;
        }

        private static ManagedType<?> managed(Type<?> type) {
            return type instanceof ManagedType ? (ManagedType<?>) type : null;
        }

        private static String likePattern(String argument) {
            String escaped = argument.replace("\\", "\\\\").replace("%", "\\%").replace("_", "\\_");
            return escaped.replace('*', '%').toLowerCase();
        }

    }

    private static Object convert(String value, Class<?> type, String selector) {
        try {
            Class<?> boxed = ClassUtils.resolvePrimitiveIfNecessary(type);
            if (boxed == String.class || boxed == Object.class) {
                return value;
            }
            if (boxed == Boolean.class) {
                return toBoolean(value);
            }
            if (boxed.isEnum()) {
                return toEnum(boxed, value);
            }
            if (boxed == LocalDate.class) {
                return toDateTime(value).toLocalDate();
            }
            if (boxed == LocalDateTime.class) {
                return toDateTime(value);
            }
            if (boxed == java.sql.Date.class) {
                return java.sql.Date.valueOf(toDateTime(value).toLocalDate());
            }
            if (Date.class.isAssignableFrom(boxed)) {
                return boxed == Timestamp.class
                    ? Timestamp.valueOf(toDateTime(value))
                    : Date.from(toDateTime(value).atZone(ZoneId.systemDefault()).toInstant());
            }
            Object converted = DefaultConversionService.getSharedInstance().convert(value, boxed);
            if (converted == null) {
                throw new IllegalArgumentException(value);
            }
            return converted;
        } catch (RuntimeException e) {
            throw new EloValidationException(String.format("Valor inválido para %s: %s", selector, value));
        }
    }

    private static Boolean toBoolean(String value) {
        switch (value.trim().toLowerCase()) {
            case "true":
            case "s":
            case "sim":
            case "1":
                return Boolean.TRUE;
            case "false":
            case "n":
            case "nao":
            case "não":
            case "0":
                return Boolean.FALSE;
            default:
                throw new IllegalArgumentException(value);
        }
    }

    private static Object toEnum(Class<?> type, String value) {
        for (Object constant : type.getEnumConstants()) {
            if (((Enum<?>) constant).name().equals(value)) {
                return constant;
            }
        }
        Method getValue = ReflectionUtils.findMethod(type, "getValue");
        if (getValue != null) {
            for (Object constant : type.getEnumConstants()) {
                if (value.equals(String.valueOf(ReflectionUtils.invokeMethod(getValue, constant)))) {
                    return constant;
                }
            }
        }
        throw new IllegalArgumentException(value);
    }

    private static LocalDateTime toDateTime(String value) {
        if (value.indexOf('/') > 0) {
            return LocalDate.parse(value, BRAZILIAN_DATE).atStartOfDay();
        }
        if (value.indexOf('T') < 0) {
            return LocalDate.parse(value).atStartOfDay();
        }
        try {
            return LocalDateTime.parse(value);
        } catch (DateTimeParseException e) {
            return OffsetDateTime.parse(value).atZoneSameInstant(ZoneId.systemDefault()).toLocalDateTime();
        }
    }

}
