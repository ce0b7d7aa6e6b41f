/*
 * Custom queries for contributor credits: a filtered page of credits for searching, and the
 * devoluções of one credit picked by entidade, exercicio and credito.
 */
package br.com.ralronex.tributos.repository;

import br.com.ralronex.tributos.dto.CreditoContribuintePesquisaDTO;
import br.com.ralronex.tributos.dto.FiltroCreditoContribuinteDTO;
import br.com.ralronex.tributos.dto.devolucaocredito.DevolucaoCreditoDTO;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;

public interface CreditoContribuinteCustom {

    Page<CreditoContribuintePesquisaDTO> findCreditos(FiltroCreditoContribuinteDTO filtroCreditoContribuinte, Pageable pageable);

    List<DevolucaoCreditoDTO> findDevolucoes(Long entidade, Long exercicio, Long credito);
}
