/*
 * Reads the reversal history of a parcelamento directly from its table with plain SQL through
 * NamedParameterJdbcTemplate, outside JPA. Each row is mapped to EstornoParcelamentoRowDTO.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.core.domain.support.RalronexBeanPropertyRowMapper;
import br.com.ralronex.tributos.dto.parcelamento.EstornoParcelamentoRowDTO;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.stereotype.Service;

/**
 * The reversals (estornos) made of a parcelamento, kept in tribestornoparcelamento.
 */
@Service
@RequiredArgsConstructor
public class EstornoParcelamentoService {

    private final NamedParameterJdbcTemplate jdbcTemplate;

    public List<EstornoParcelamentoRowDTO> findByIdParcelamento(Long idParcelamento) {
        // The column aliases match the DTO property names used by the row mapper. Rows are ordered
        // by date and then by id, so reversals on the same date keep a stable order. No matching
        // rows gives an empty list.
        return jdbcTemplate.query("select idestornoparcelamento as id, dataestorno as dataEstorno, usuario, motivo "
                        + "from tribestornoparcelamento where idparcelamento = :idParcelamento order by dataestorno, idestornoparcelamento",
                new MapSqlParameterSource("idParcelamento", idParcelamento),
                new RalronexBeanPropertyRowMapper<>(EstornoParcelamentoRowDTO.class));
    }
}
