/*
 * Guards against one dívida being configured in more than one correção setup for the same entidade
 * and exercício. The caller passes the dívida ids of the setup being saved together with that
 * setup's own sequência, which is handed to the query alongside the ids. Any match aborts with an
 * HTTP 500 whose message lists the conflicting dívida ids and the exercício.
 */
package br.com.ralronex.tributos.service;

import br.com.ralronex.tributos.domain.EntidadeCorrecaoDivida;
import br.com.ralronex.tributos.repository.EntidadeCorrecaoDividaRepository;

import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
public class EntidadeCorrecaoDividaService {
    
    private final EntidadeCorrecaoDividaRepository entidadeCorrecaoDividaRepository;

    public EntidadeCorrecaoDividaService(EntidadeCorrecaoDividaRepository entidadeCorrecaoDividaRepository) {
        this.entidadeCorrecaoDividaRepository = entidadeCorrecaoDividaRepository;
    }

    public void verificaDividasJaParametrizadas(final Long entidade, final Long exercicio, final List<Long> idsDividas, final Long sequencia){
        // A null or empty list skips the query, so a setup with no dívidas always passes the
        // check.
        if (Objects.nonNull(idsDividas) && !idsDividas.isEmpty()){
            List<EntidadeCorrecaoDivida> listDividas = entidadeCorrecaoDividaRepository.findByIdEntidadeAndIdExercicioAndIdsDividaAndNotSequencia(
                entidade,
                exercicio,
                idsDividas, sequencia
            );
            if (!listDividas.isEmpty()){
                // The same dívida can match several rows (for example, in two other sequências),
                // so ids are de-duplicated before being joined as "3, 7".
                String stringIdsDividas = listDividas.stream()
                    .map(divida -> divida.getId().getDivida().toString())
                    .distinct()
                    .collect(Collectors.joining(", "));
                throw new ResponseStatusException(
                    HttpStatus.INTERNAL_SERVER_ERROR,
                    String.format("As dívidas %s já estão configuradas em outras entidades tributação para o exercício de %d ",
                        stringIdsDividas,
                        exercicio
                    ));
            }
        }
    }

}
