/*
 * Spring service that turns one request DTO into the start of a batch job chosen by
 * getTipoArquivo. It first derives a month range from getExercicio and getCompetencia when both
 * are set, otherwise it takes the DTO's own end date. It then calls exactly one of the three job
 * starters with the arguments that job needs. Job types without a branch are rejected with HTTP
 * 400.
 */
package br.com.ralronex.tributos.service.simam;

import br.com.ralronex.tributos.dto.SimamGeracaoDadosDTO;
import br.com.ralronex.tributos.service.batch.simam.ImplantacaoSaldoJobStarter;
import br.com.ralronex.tributos.service.batch.simam.ImplantacaoSaldoMovimentacaoMensalJobStarter;
import br.com.ralronex.tributos.service.batch.simam.MovimentacaoMensalJobStarter;

import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.Objects;

import lombok.RequiredArgsConstructor;

import org.springframework.http.HttpStatus;
import org.springframework.stereotype.Service;
import org.springframework.web.server.ResponseStatusException;

@Service
@RequiredArgsConstructor
public class SimAmGeracaoDadosService {

    private final ImplantacaoSaldoJobStarter implantacaoSaldoJobStarter;
    private final ImplantacaoSaldoMovimentacaoMensalJobStarter implantacaoSaldoMovimentacaoMensalJobStarter;
    private final MovimentacaoMensalJobStarter movimentacaoMensalJobStarter;


    /**
     * Any exception thrown by a job starter propagates unchanged to the caller.
     */
    public void iniciarTarefa(SimamGeracaoDadosDTO dados) throws Exception {
        // The range starts on day 1 of the competencia month of the exercicio year, and
        // LocalDate.of throws DateTimeException for a competencia outside 1 to 12. If either field
        // is null, dataInicial stays null.
        LocalDate dataInicial = Objects.nonNull(dados.getExercicio()) && Objects.nonNull(dados.getCompetencia()) ?
                LocalDate.of(dados.getExercicio().intValue(), dados.getCompetencia().intValue(), 1) : null;
        // lastDayOfMonth adjusts for month length: competencia 2 ends on day 29 in a leap
        // exercicio and on day 28 otherwise. Without a derived start, the DTO's getDataFinal is
        // used and may itself be null.
        LocalDate dataFinal = Objects.nonNull(dataInicial) ? dataInicial.with(TemporalAdjusters.lastDayOfMonth()) : dados.getDataFinal();
        // A null replace flag means false, so by default existing loaded data is not replaced.
        Boolean substituir = Objects.nonNull(dados.getSubstituirCargaExistente()) ? dados.getSubstituirCargaExistente() : false;
        // A null tipoArquivo makes this switch throw NullPointerException before any job starts.
        switch (dados.getTipoArquivo()){
            case IMPLANTACAO_SALDO:
                // Balance setup needs only the end date, which comes from the DTO when no
                // competencia is given.
                implantacaoSaldoJobStarter.startJob(dados.getEntidade(), dados.getExercicio(), dataFinal);
                break;
            case IMPLANTACAO_SALDO_X_MOVIMENTACAO_MENSAL:
                // This job takes the year and the entity only, so the computed dates are ignored.
                implantacaoSaldoMovimentacaoMensalJobStarter.startJob(dados.getExercicio(), dados.getEntidade());
                break;
            case ARQUIVOS_DE_MOVIMENTACAO_MENSAL:
                // Monthly movement is the only job that receives dataInicial and the replace flag;
                // dataInicial is null unless both exercicio and competencia were sent.
                movimentacaoMensalJobStarter.startJob(dataInicial, dataFinal, dados.getEntidade(), dados.getExercicio(), substituir);
                break;
            // ResponseStatusException maps to HTTP 400 for any file type that has no branch above.
            default:
                throw new ResponseStatusException(HttpStatus.BAD_REQUEST, "Tipo de arquivo não implementado");
        }
    }

}
